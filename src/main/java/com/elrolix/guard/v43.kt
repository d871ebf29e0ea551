package com.elrolix.guard

import com.applovin.mediation.MaxSegmentCollection

/** The AppLovin segment-collection builder. */
object v43 {
    fun a(): MaxSegmentCollection.Builder = MaxSegmentCollection.builder()
}
