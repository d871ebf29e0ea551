/*
 * Maps names of moments to elapsedRealtime milliseconds; a repeated name keeps only its latest
 * time.
 */
package guru.core.analytics.impl

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

/** When named moments of the engine happened (elapsed realtime), for the audit snapshot. */
internal object AnchorAt {
    internal val anchors = ConcurrentHashMap<String, Long>()

    fun recordAt(name: String) {
        // elapsedRealtime counts from boot and includes deep sleep, so it is unaffected by
        // wall-clock changes.
        anchors[name] = SystemClock.elapsedRealtime()
    }
}
