/*
 * Runs the UMP consent flow for a request. It first refreshes consent information, and only when
 * that succeeds does it load the consent form and show it if required. The listener hears once,
 * with null or a form error, whichever step ends the flow.
 */
package guru.core.consent.gdpr

import android.app.Activity
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/** Gathers the user's consent through UMP: updates the consent information, then shows the form if required. */
class ConsentManager(private val activity: Activity) {
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(activity)

    /**
     * Asks ConsentInformation on every read instead of caching the answer.
     */
    val canRequestAds: Boolean get() = consentInformation.canRequestAds()

    fun gather(request: ConsentRequest) {
        // Debug geography is set only when one is given; every device id is added as a test
        // device.
        val debugSettings = ConsentDebugSettings.Builder(request.activity).apply {
            request.debugGeography?.let { setDebugGeography(it) }
            request.deviceIds.forEach { addTestDeviceHashedId(it) }
        }.build()
        val parameters = ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).build()
        // UMP takes two callbacks: success moves on to the form, and failure passes its error
        // straight to the listener.
        consentInformation.requestConsentInfoUpdate(request.activity, parameters, {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(request.activity) { formError ->
                request.listener?.invoke(formError)
            }
        }, { formError ->
            request.listener?.invoke(formError)
        })
    }
}
