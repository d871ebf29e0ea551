/*
 * The upload side of analytics: its API and a single-shot events upload.
 */
package guru.core.analytics.data.api

import io.reactivex.Single

interface GuruRepository {
    var analyticsApi: AnalyticsApi

    /** Uploads the events body (JSON, gzipped on the way). */
    fun uploadEvents(json: String): Single<Unit>
}
