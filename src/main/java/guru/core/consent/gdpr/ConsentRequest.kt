/*
 * Holds an immutable request that the Builder fills step by step. build takes a snapshot of the
 * ids, so later Builder calls don't change a request already built.
 */
package guru.core.consent.gdpr

import android.app.Activity
import com.google.android.ump.FormError

/** What ConsentManager.gather asks UMP with, and whom it tells when gathering is done. */
class ConsentRequest private constructor(
    val activity: Activity,
    val debugGeography: Int?,
    val deviceIds: Set<String>,
    val listener: ((FormError?) -> Unit)?,
) {
    class Builder(private val activity: Activity) {
        private var debugGeography: Int? = null
        private val deviceIds = mutableSetOf<String>()
        private var listener: ((FormError?) -> Unit)? = null

        /**
         * Null leaves the geography unset in gather.
         */
        fun debugGeography(debugGeography: Int?) = apply { this.debugGeography = debugGeography }

        /**
         * Adds to the ids gathered so far; the set drops duplicates.
         */
        fun addDeviceIds(deviceIds: Set<String>) = apply { this.deviceIds += deviceIds }

        fun withConsentGatheringCompleteListener(listener: (FormError?) -> Unit) = apply { this.listener = listener }

        fun build() = ConsentRequest(activity, debugGeography, deviceIds.toSet(), listener)
    }
}
