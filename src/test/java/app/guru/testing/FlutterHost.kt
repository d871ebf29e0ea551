/*
 * Stands in for Dart against the app's cached engine. Its receiver records in sent every message
 * the platform sends to Dart and answers with a null success; call dispatches method calls as if
 * from Dart. Tests drive time with idle, which runs the Robolectric main looper, and with await,
 * which also waits real time for background work. Constructing a host installs the providers and
 * replaces the receiver; launch then starts MainActivity.
 */
package app.guru.testing

import android.app.Application
import android.os.Looper
import app.guru.system.MainActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Plays Dart against the app's engine, as the example does, for the tests. */
class FlutterHost {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Looked up on each read; the !! throws if no engine is cached under the package name.
     */
    val engine: FlutterEngine get() = FlutterEngineCache.getInstance().get(app.packageName)!!

    /** What the platform side sent to Dart: channel and message. */
    val sent = CopyOnWriteArrayList<Pair<String, Any?>>()
    lateinit var controller: ActivityController<MainActivity>

    init {
        DeviceSetup.installContentProviders(app)
        engine.dartExecutor.setDartReceiver(object : BinaryMessenger {
            override fun send(channel: String, message: Any?, callback: BinaryMessenger.BinaryReply?) {
                sent.add(channel to message)
                // A one-element list holding null is a success with no value, so platform calls to
                // Dart complete.
                callback?.reply(listOf(null))
            }

            override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {}
        })
    }

    fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller.get()
    }

    fun call(channel: String, method: String, arguments: Any? = null): Reply {
        val reply = Reply()
        // The reply callback sets done. idle runs only main-looper work, so a reply sent later
        // from another thread leaves done false.
        engine.dartExecutor.dispatchFromDart(channel, MethodCall(method, arguments)) { reply.envelope = it; reply.done = true }
        idle()
        return reply
    }

    /** The method calls sent to Dart on a channel. */
    fun callsTo(channel: String): List<MethodCall> =
        sent.filter { it.first == channel }.mapNotNull { it.second as? MethodCall }

    /** The events (successes) sent on an event channel. */
    fun eventsOn(channel: String): List<Any?> =
        sent.filter { it.first == channel && it.second is List<*> && (it.second as List<*>).size == 1 }
            .map { (it.second as List<*>)[0] }

    fun idle(millis: Long = 0) {
        // 0 runs only the tasks already due; a positive value advances the clock by that much and
        // runs the tasks that fall due.
        if (millis == 0L) shadowOf(Looper.getMainLooper()).idle()
        else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Runs main-looper tasks until the condition holds or the time is up. */
    fun await(timeoutMillis: Long = 5000, condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < deadline) {
            idle()
            if (condition()) return true
            // The real sleep lets other threads progress between polls.
            Thread.sleep(10)
        }
        // One last check after the deadline; false means the condition never held.
        return condition()
    }

    class Reply {
        @Volatile var done = false
        @Volatile var envelope: Any? = null
        /**
         * Envelopes: one element is a success, three are the error code, message and details, and
         * null is not implemented.
         */
        val isSuccess get() = done && (envelope as? List<*>)?.size == 1
        /**
         * Throws unless the envelope is a list, so check isSuccess first.
         */
        val value get() = (envelope as List<*>)[0]
        val errorCode get() = (envelope as? List<*>)?.takeIf { it.size == 3 }?.get(0)
        val isNotImplemented get() = done && envelope == null
    }
}
