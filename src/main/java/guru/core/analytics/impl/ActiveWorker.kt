/*
 * A WorkManager job that builds a session_active event at priority 5, sends it alone in an upload
 * body and waits for the reply. Only after a successful upload does it mark the session activated
 * and pass the entity to EventEngine.logEvent.
 */
package guru.core.analytics.impl

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.utils.ApiParamUtils
import timber.log.Timber

/** Uploads the session_active event once the network is there; WorkManager retries on failure. */
class ActiveWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val eventEntity = EventInfoStore.deriveEvent(EventEngine.sessionActiveEvent("worker"), 5)
        return try {
            ServiceLocator.provideGuruRepository(applicationContext)
                .uploadEvents(ApiParamUtils.generateApiParam(listOf(eventEntity))).blockingGet()
            EventEngine.sessionActivated = true
            EventEngine.logEvent(eventEntity)
            Result.success()
        } catch (t: Throwable) {
            Timber.tag("ActiveWorker").w("session_active upload failed: $t")
            // retry lets WorkManager run the job again later under its backoff policy.
            Result.retry()
        }
    }
}
