/*
 * Declares the Retrofit endpoint that POSTs a prepared event body to the "event" path, with a
 * Creator that builds it from a configured Retrofit instance.
 */
package guru.core.analytics.data.api

import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

interface AnalyticsApi {

    object Creator {

        fun newInstance(retrofit: Retrofit) : AnalyticsApi {
            return retrofit.create(AnalyticsApi::class.java)
        }
    }

    @POST("event")
    fun uploadEvent(
        @Body events: RequestBody,
    ) : Single<Unit>
}
