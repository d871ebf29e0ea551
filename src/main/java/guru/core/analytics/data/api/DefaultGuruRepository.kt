/*
 * Gzips a JSON event string, wraps it as a request body and sends it through AnalyticsApi, turning
 * compression failure into a failed Single.
 */
package guru.core.analytics.data.api

import guru.core.analytics.utils.GZipUtils
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class DefaultGuruRepository(
    override var analyticsApi: AnalyticsApi
) : GuruRepository {

    override fun uploadEvents(json: String): Single<Unit> {

        // A null result from compress, or a null media type, leaves body null, so no request is
        // made and the caller gets an error.
        val body = GZipUtils.compress(json)
            ?.toRequestBody("application/json".toMediaTypeOrNull())
        return if (body != null) {
            analyticsApi.uploadEvent(body)
        } else {
            Single.error(IllegalArgumentException("param json is null or gzip fail"))
        }
    }
}
