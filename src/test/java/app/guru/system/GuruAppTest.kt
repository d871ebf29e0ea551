/*
 * Checks the app shell around the Flutter engine. Startup registers plugins and caches an engine
 * that the activity's Flutter fragment hosts. The Flutter container stays invisible until Dart
 * reports its first frame or five seconds pass. Activity events reach the engine's system
 * channels, and system bars are hidden again one second after they show.
 */
package app.guru.system

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.WindowInsetsController
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.guru.guru_navigator.GuruNavigatorPlugin
import app.guru.orientation.guru_orientation.GuruOrientationPlugin
import app.guru.testing.FlutterHost
import io.flutter.embedding.android.FlutterFragment
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuruAppTest {
    private val host = FlutterHost()

    @Test
    fun startRegistersPluginsCachesTheEngineAndHostsItInTheFragment() {
        // Checked before launch: the engine and its plugins exist once the application has
        // started.
        assertTrue(host.engine.plugins.has(GuruNavigatorPlugin::class.java))
        assertTrue(host.engine.plugins.has(GuruOrientationPlugin::class.java))
        assertSame(host.app, GuruApp.getApplication())
        val activity = host.launch()
        // The fragment is found by its tag and must use the cached engine rather than one of its
        // own.
        val fragment = activity.supportFragmentManager.findFragmentByTag("flutter_fragment") as FlutterFragment
        assertSame(host.engine, fragment.flutterEngine)
        assertTrue(host.engine.dartExecutor.isExecutingDart)
        assertEquals(R.id.flutter, (fragment.requireView().parent as View).id)
    }

    @Test
    fun firstFrameShowsTheFlutterContainerAndOtherMethodsReplyNull() {
        val container = host.launch().findViewById<FrameLayout>(R.id.flutter)
        assertEquals(View.INVISIBLE, container.visibility)
        // Unknown methods on guru_sdk/system succeed with null and leave the container hidden.
        assertTrue(host.call("guru_sdk/system", "something_else").let { it.isSuccess && it.value == null })
        assertEquals(View.INVISIBLE, container.visibility)
        assertTrue(host.call("guru_sdk/system", "first_effective_frame_rendered").isSuccess)
        // The container is checked only after the looper runs the tasks posted by the call.
        host.idle()
        assertEquals(View.VISIBLE, container.visibility)
    }

    @Test
    fun withoutFirstFrameTheContainerShowsAfterFiveSeconds() {
        val container = host.launch().findViewById<FrameLayout>(R.id.flutter)
        // 4900 + 100 = 5000 ms, so the container shows exactly when the five-second fallback
        // fires.
        host.idle(4900)
        assertEquals(View.INVISIBLE, container.visibility)
        host.idle(100)
        assertEquals(View.VISIBLE, container.visibility)
    }

    @Test
    fun newIntentsBackTrimMemoryAndLeaveHintReachTheEngine() {
        host.launch()
        host.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("guru://level/3")))
        // Back becomes popRoute, trim memory becomes a memoryPressure message on flutter/system,
        // and userLeaving becomes an inactive lifecycle state.
        @Suppress("DEPRECATION") host.controller.get().onBackPressed()
        host.controller.get().onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        host.controller.userLeaving()
        // 100 ms lets the navigator plugin's delayed navigate call arrive.
        host.idle(100)
        // The intent reaches the engine as pushRouteInformation and also reaches the navigator
        // plugin, which sends one call.
        assertEquals(listOf("pushRouteInformation", "popRoute"), host.callsTo("flutter/navigation").map(MethodCall::method))
        assertEquals(1, host.callsTo("app.guru.guru_navigator").size)
        assertEquals(mapOf("type" to "memoryPressure"), host.sent.single { it.first == "flutter/system" }.second)
        assertEquals("AppLifecycleState.inactive", host.sent.last { it.first == "flutter/lifecycle" }.second)
    }

    @Test
    fun systemBarsAreHiddenAgainOneSecondAfterTheyShow() {
        val window = host.launch().window
        host.idle()
        val controller = window.insetsController!!
        // The behavior is set to default first, so the later change back to swipe-to-show can be
        // observed.
        controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_DEFAULT
        val shown = WindowInsetsCompat.Builder().setVisible(WindowInsetsCompat.Type.statusBars(), true).build()
        ViewCompat.dispatchApplyWindowInsets(window.decorView, shown)
        // 999 ms leaves the behavior untouched; 1 ms more reaches the one-second hide.
        host.idle(999)
        assertEquals(WindowInsetsController.BEHAVIOR_DEFAULT, controller.systemBarsBehavior)
        host.idle(1)
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.systemBarsBehavior)
    }
}
