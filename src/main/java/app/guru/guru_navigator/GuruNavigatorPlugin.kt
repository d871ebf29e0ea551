/*
 * Bridges Android deep-link intents to Flutter over the "app.guru.guru_navigator" method channel.
 * While the plugin is attached to an activity, it listens for new intents. An intent that carries
 * data and no dynamic-link extra is passed to Dart, after a short delay on the main thread, as a
 * "navigate" call with a "uri" argument. The channel is created in onAttachedToEngine, and
 * navigate depends on it. Dart can also ask for the Android release string.
 */
package app.guru.guru_navigator

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class GuruNavigatorPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, PluginRegistry.NewIntentListener {

    private lateinit var channel: MethodChannel
    /**
     * Posting through the main looper keeps invokeMethod on the platform thread, where Flutter
     * requires channel calls to run.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var activityBinding: ActivityPluginBinding? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "app.guru.guru_navigator")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${android.os.Build.VERSION.RELEASE}")
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The listener is removed in onDetachedFromActivity, which also runs on configuration
        // changes, so each new binding registers it again.
        activityBinding = binding.also { it.addOnNewIntentListener(this) }
    }

    override fun onDetachedFromActivity() {
        activityBinding?.removeOnNewIntentListener(this)
        activityBinding = null
    }

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) =
        onAttachedToActivity(binding)

    override fun onNewIntent(intent: Intent): Boolean {
        return handleIntent(intent)
    }

    private fun handleIntent(intent: Intent): Boolean {
        val isDynamicLink = intent.isDynamicLink()
        Log.w("MainActivity", "handleIntent extras:${intent.extras} dynamicLink:$isDynamicLink data:${intent.data}")
        if (isDynamicLink) {
            // Handled by Firebase dynamic links
            return true
        }
        val uri = intent.data ?: return false
        Log.d("MainActivity", "handleIntent uri:$uri")
        handler.postDelayed({ navigate(uri.toString()) }, 100L)
        return true
    }

    private fun Intent.isDynamicLink(): Boolean =
        extras != null && extras!!.containsKey("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")

    private fun navigate(uri: String) {
        val data = hashMapOf<String, Any>("uri" to uri)
        // With a null callback, Dart's reply or error is ignored.
        channel.invokeMethod(MethodNames.navigate, data, null)
    }

    companion object {
        object MethodNames {
            const val navigate = "navigate"
        }
    }
}
