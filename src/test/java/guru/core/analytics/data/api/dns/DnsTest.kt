/*
 * Tests CustomDns and CandidateDns, the resolvers for analytics uploads. CustomDns asks the system
 * first and caches the answer as JSON in PreferencesManager; when that fails it answers with its
 * fixed addresses and then the cached ones, and reports ERROR_DNS with UnknownHostException when
 * nothing answers. CandidateDns answers with its list's valid addresses, else asks the system.
 */
package guru.core.analytics.data.api.dns

import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.UnknownHostException

/** The JVM resolves from src/test/resources/hosts alone (localhost), so no lookup leaves the machine. */
@RunWith(RobolectricTestRunner::class)
class DnsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val preferences = PreferencesManager.getInstance(app)

    private fun addresses(list: List<java.net.InetAddress>) = list.map { it.hostAddress }

    @Test
    fun customDnsUsesTheSystemAndCachesWhatItFinds() {
        assertEquals(listOf("127.0.0.1"), addresses(CustomDns(app).lookup("localhost")))
        // The cache stores each host as a JSON array of address strings.
        assertTrue(preferences.hostAddressJson!!.contains("\"localhost\":[\"127.0.0.1\"]"))
    }

    @Test
    fun customDnsFallsBackToTheFixedThenTheCachedAddresses() {
        // Seeds the cache for a host the system cannot resolve.
        preferences.hostAddressJson = "{\"collect.test\":[\"10.0.0.2\"]}"
        // Fixed addresses come first, then cached ones; "bad" is not an IP address and is skipped.
        assertEquals(listOf("10.0.0.1", "10.0.0.2"), addresses(CustomDns(app, listOf("10.0.0.1", "bad")).lookup("collect.test")))
        // Without fixed addresses only the cached one is returned.
        assertEquals(listOf("10.0.0.2"), addresses(CustomDns(app).lookup("collect.test")))
    }

    @Test
    fun customDnsReportsWhenNothingAnswers() {
        val codes = mutableListOf<Int>()
        val handler: (Int, String) -> Unit = { code, _ -> codes += code }
        EventHandler.INSTANCE.addEventHandler(handler)
        // The handler is removed right after, so only this lookup's codes are recorded: exactly
        // one ERROR_DNS.
        assertThrows(UnknownHostException::class.java) { CustomDns(app).lookup("nowhere.test") }
        EventHandler.INSTANCE.removeEventHandler(handler)
        assertEquals(listOf(AnalyticsCode.ERROR_DNS), codes)
    }

    @Test
    fun candidateDnsAnswersItsListElseTheSystem() {
        // "x.y" is not an IP literal and is dropped, leaving only 10.1.1.1.
        assertEquals(listOf("10.1.1.1"), addresses(CandidateDns(listOf("10.1.1.1", "x.y")).lookup("any.test")))
        // With no valid entry the system answers.
        assertEquals(listOf("127.0.0.1"), addresses(CandidateDns(listOf("x.y")).lookup("localhost")))
        // An empty list with a name the system cannot resolve throws.
        assertThrows(UnknownHostException::class.java) { CandidateDns().lookup("any.test") }
    }
}
