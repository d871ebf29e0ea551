/*
 * Retrofit interface for the Google DNS-over-HTTPS resolve endpoint; Creator builds it from a
 * configured Retrofit.
 */
package guru.core.analytics.data.api.dns

import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query

interface GoogleDnsApi {

  object Creator {

    fun newInstance(retrofit: Retrofit): GoogleDnsApi = retrofit.create(GoogleDnsApi::class.java)
  }

  @GET("resolve")
  suspend fun ip(
    @Query("name")
    name: String
  ): IpResponse
}
