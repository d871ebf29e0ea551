/*
 * Gson data class for one segment: an integer key from field k and integer values from field v,
 * with an empty list as the Kotlin default.
 */
package flutter.guru.guru_applovin_flutter

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class SegmentWrapper(
    @SerializedName("k")
    val key: Int,
    @SerializedName("v")
    val values: List<Int> = emptyList()
)
