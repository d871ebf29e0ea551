/*
 * Gson model of a resolve reply; answer stays null without Answer.
 */
package guru.core.analytics.data.api.dns

import com.google.gson.annotations.SerializedName

data class IpResponse @JvmOverloads constructor(
  @SerializedName("Answer")
  val answer: List<Answer>? = null
)
