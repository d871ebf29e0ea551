/*
 * Gson data class holding the list of segments read from the JSON field segments.
 */
package flutter.guru.guru_applovin_flutter

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class SegmentCollectionWrapper(
    @SerializedName("segments")
    val segments: List<SegmentWrapper>
)
