/*
 * Counts started activities to tell when the app enters and leaves the foreground. The first start
 * records the time and posts a repeating runnable on the main looper. Each run logs an fg event
 * with the milliseconds since the last mark and then posts itself again. The last stop cancels the
 * runnable. Nothing happens until initialize registers the callbacks, which it does at most once.
 */
package guru.core.analytics.impl

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import guru.core.analytics.GuruAnalytics
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tracks foreground and background through the application's activity callbacks. While in the
 * foreground, it logs an "fg" event every fgEventPeriodInSeconds (when set) with the time spent.
 */
internal class AppLifecycleMonitor(private val context: Context) : Application.ActivityLifecycleCallbacks {
    /**
     * The main looper is the thread that runs the activity callbacks, so startedActivities and
     * since are only touched from that one thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val initialized = AtomicBoolean(false)
    private var startedActivities = 0
    /**
     * The elapsedRealtime at which the foreground started or the last fg event was logged.
     */
    private var since = 0L

    @Volatile
    var isForeground = false
        private set

    private val fgEvent = object : Runnable {
        override fun run() {
            logForeground()
            schedule()
        }
    }

    fun initialize() {
        if (initialized.compareAndSet(false, true)) {
            (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
        }
    }

    private fun schedule() {
        // A null or non-positive period turns fg events off; for example, 60 posts the runnable
        // after 60000 ms.
        fgEventPeriodInSeconds?.takeIf { it > 0 }?.let { handler.postDelayed(fgEvent, it * 1000) }
    }

    private fun logForeground() {
        val now = SystemClock.elapsedRealtime()
        // For example, since 10000 and now 70000 give a duration of 60000, and since moves to
        // 70000.
        GuruAnalytics.INSTANCE.logEvent("fg", parameters = mapOf("duration" to now - since))
        since = now
    }

    override fun onActivityStarted(activity: Activity) {
        // Only the step from 0 to 1 starts the foreground; activities started later just raise the
        // count.
        if (startedActivities++ == 0) {
            isForeground = true
            since = SystemClock.elapsedRealtime()
            schedule()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The guard keeps the count from going negative on a stop without a matching start.
        if (startedActivities > 0 && --startedActivities == 0) {
            isForeground = false
            // Removing the pending runnable ends the loop, and the time since the last fg event is
            // not logged.
            handler.removeCallbacks(fgEvent)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        /** Set by GuruAnalytics.initialize before the engine starts. */
        @Volatile
        var fgEventPeriodInSeconds: Long? = null
    }
}
