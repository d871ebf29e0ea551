/*
 * Holds one DNS answer record parsed by Gson, with the JSON key TTL mapped to ttl and every field
 * nullable.
 */
package guru.core.analytics.data.api.dns

import com.google.gson.annotations.SerializedName

data class Answer(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("type")
    val type: Int? = null,
    @SerializedName("TTL")
    val ttl: Int? = null,
    @SerializedName("data")
    val data: String? = null
)
