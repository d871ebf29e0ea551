/*
 * Checks the navigator plugin through FlutterHost. Its method channel answers only
 * getPlatformVersion. An intent carrying data is forwarded to Dart as a navigate call after 100
 * ms. Dynamic-link intents are claimed without navigating, intents without data are not claimed,
 * and nothing arrives once the activity is destroyed.
 */
package app.guru.guru_navigator

import android.content.Intent
import android.net.Uri
import android.os.Build
import app.guru.testing.FlutterHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuruNavigatorPluginTest {
    private val host = FlutterHost()
    private val channel = "app.guru.guru_navigator"

    @Test
    fun answersPlatformVersionAndNothingElse() {
        assertEquals("Android ${Build.VERSION.RELEASE}", host.call(channel, "getPlatformVersion").value)
        assertTrue(host.call(channel, "other").isNotImplemented)
    }

    @Test
    fun intentWithDataNavigatesDartAfter100ms() {
        host.launch()
        host.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("guru://level/3")))
        // 99 ms of looper time is just short of the delay and the next 1 ms reaches it, so the
        // call must appear at exactly 100 ms.
        host.idle(99)
        assertTrue(host.callsTo(channel).isEmpty())
        host.idle(1)
        val navigate = host.callsTo(channel).single()
        assertEquals("navigate", navigate.method)
        assertEquals(mapOf("uri" to "guru://level/3"), navigate.arguments)
    }

    @Test
    fun dynamicLinksAreConsumedWithoutNavigationAndIntentsWithoutDataAreNot() {
        host.launch()
        val plugin = host.engine.plugins.get(GuruNavigatorPlugin::class.java) as GuruNavigatorPlugin
        // The DYNAMIC_LINK_DATA extra marks this intent as a dynamic link.
        val dynamicLink = Intent(Intent.ACTION_VIEW, Uri.parse("guru://level/4"))
            .putExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA", "x")
        // true means the plugin consumed the intent; an intent with no data returns false.
        assertTrue(plugin.onNewIntent(dynamicLink))
        assertFalse(plugin.onNewIntent(Intent(Intent.ACTION_MAIN)))
        // 200 ms is past the 100 ms delay, so any navigate scheduled by either intent would be
        // recorded by now.
        host.idle(200)
        assertTrue(host.callsTo(channel).isEmpty())
    }

    @Test
    fun newIntentsNoLongerArriveOnceTheActivityIsGone() {
        host.launch()
        host.controller.pause().stop().destroy()
        // Sent straight to the engine's activity control surface after the activity is destroyed.
        host.engine.activityControlSurface.onNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse("guru://x")))
        host.idle(200)
        assertTrue(host.callsTo(channel).isEmpty())
    }
}
