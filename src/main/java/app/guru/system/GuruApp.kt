/*
 * Owns the single FlutterEngine for the main app process, registers plugins on it and caches it
 * under the package name so activities can attach by that id. onCreate compares the process name
 * from getProcessName with packageName, and it skips all setup in any other process. The Dart
 * entrypoint does not run in onCreate; the first attachedActivity call stores the listener,
 * installs the "guru_sdk/system" handler and starts the default entrypoint, and later calls do
 * nothing. processMethodCall dispatches calls from Dart and forwards
 * "first_effective_frame_rendered" to the stored listener.
 */
package app.guru.system

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils
import androidx.multidex.MultiDex
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicReference

abstract class GuruApp : Application() {

    companion object {
        @JvmStatic
        var app: SoftReference<GuruApp> = SoftReference(null)

        @JvmStatic
        fun getApplication(): GuruApp? {
            return app.get()
        }
    }

    internal val flutterEngine by lazy {
        // Plugin auto-registration is off; registerGuruSdkSystem registers them explicitly.
        FlutterEngine(applicationContext, null, false)
    }

    private val guruSystemChannel by lazy {
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "guru_sdk/system")
    }
    private val pendingMethodRequest = ConcurrentLinkedQueue<MethodRequest>()

    /**
     * Holds the first attached listener; compareAndSet in attachedActivity keeps it from being
     * replaced.
     */
    private val attachedListener = AtomicReference<GuruSystemListener?>(null)

    @Suppress("DiscouragedPrivateApi", "SpellCheckingInspection", "PrivateApi")
    private fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 and above expose the name directly.
            return Process.myProcessName()
        }
        // Older releases read the process command line first.
        val file = File("/proc/self/cmdline")
        if (file.exists() && !file.isDirectory) {
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(InputStreamReader(FileInputStream(file)))
                val cmdline = reader.readLine()
                if (!TextUtils.isEmpty(cmdline)) {
                    // cmdline is NUL-terminated, so strip control characters as well as spaces
                    return cmdline.trim { it <= ' ' }
                }
            } catch (ignored: Exception) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close()
                    } catch (_: Exception) {
                    }
                }
            }
        }
        // Next, the running process list is matched by this process's pid.
        val activityManager =
            context.getSystemService(ACTIVITY_SERVICE) as? ActivityManager
        if (activityManager != null) {
            val processInfos = activityManager.runningAppProcesses
            if (processInfos != null) {
                for (packageProcess in processInfos) {
                    if (packageProcess.pid == Process.myPid()) {
                        return packageProcess.processName.trim { it <= ' ' }
                    }
                }
            }
        }
        // Last resort: the process name declared for the application.
        return context.applicationInfo.processName
    }

    private fun processMethodCall(
        call: MethodCall, result: MethodChannel.Result
    ) {
        android.util.Log.d("GuruApp", "processMethodCall: ${call.method}")
        try {
            when (call.method) {
                "first_effective_frame_rendered" -> {
                    // When no listener is attached, the call is still answered with success.
                    attachedListener.get()?.onFirstEffectiveFrameRendered()
                    result.success(null)
                }

                else -> result.success(null)
            }
        } catch (e: Throwable) {
            // Any exception thrown while handling is returned to Dart with the code "error".
            result.error("error", e.message, null)
        }
    }

    private fun registerGuruSdkSystem() {
        GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine)
        // The package-name key must match cachedEngineId in GuruActivity.
        FlutterEngineCache.getInstance().put(packageName, flutterEngine)
    }

    internal fun attachedActivity(listener: GuruSystemListener) {
        android.util.Log.i("GuruApp", "attachedActivity")
        // Only the first listener wins, so the handler and the Dart entrypoint are set up once.
        if (attachedListener.compareAndSet(null, listener)) {
            guruSystemChannel.setMethodCallHandler { call, result ->
                processMethodCall(call, result)
            }
            flutterEngine.dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
            )
        }
    }

    override fun onCreate() {
        val currentProcessName: String? = getProcessName(this)
        // Other processes, and a null process name, skip engine and plugin setup.
        if (currentProcessName != packageName) {
            super.onCreate()
            return
        }
        app = SoftReference(this)
        super.onCreate()
        MultiDex.install(this)
        registerGuruSdkSystem()

    }

}
