/*
 * Keeps a process-wide list of (code, text) listeners, reached through INSTANCE, and calls each
 * one in turn on the calling thread.
 */
package guru.core.analytics.handler

import guru.core.analytics.utils.GsonUtil
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList

/** Hands each code, with its details as text (maps as JSON), to every added handler. */
class EventHandler {
    private val handlers = CopyOnWriteArrayList<(Int, String) -> Unit>()

    fun addEventHandler(handler: (Int, String) -> Unit) {
        // A listener already in the list, by equality, is not added a second time.
        handlers.addIfAbsent(handler)
    }

    fun removeEventHandler(handler: (Int, String) -> Unit) {
        handlers.remove(handler)
    }

    fun notifyEventHandler(code: Int, info: Any? = null) {
        val text = when (info) {
            null -> ""
            is String -> info
            is Map<*, *> -> GsonUtil.gson.toJson(info)
            else -> info.toString()
        }
        // Iterates a snapshot, so listeners added or removed during a notify take effect from the
        // next one.
        handlers.forEach { handler ->
            try {
                handler(code, text)
            } catch (t: Throwable) {
                Timber.tag("EventHandler").e(t, "handler failed for $code")
            }
        }
    }

    companion object {
        val INSTANCE = EventHandler()
    }
}
