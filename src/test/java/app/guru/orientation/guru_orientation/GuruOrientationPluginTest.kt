/*
 * Drives the orientation plugin with fake accelerometer readings. start begins sensing, and the
 * event channel receives an orientation name only when it changes. stop, or destroying the
 * activity, ends the stream. Without an activity, start and listen are refused.
 */
package app.guru.orientation.guru_orientation

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import app.guru.testing.FlutterHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class GuruOrientationPluginTest {
    private val host = FlutterHost()
    private val sensorManager = host.app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val method = "guru_orientation/method"
    private val event = "guru_orientation/event"

    init {
        // Adds an accelerometer so that getDefaultSensor returns one, both for the plugin and for
        // reading.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
    }

    private fun reading(x: Float, y: Float, z: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
            .setValues(floatArrayOf(x, y, z)).setTimestamp(System.nanoTime()).build()
    )

    @Test
    fun startSendsEachChangedOrientationUntilStop() {
        host.launch()
        host.call(method, "start")
        // A second start still succeeds.
        assertTrue(host.call(method, "start").isSuccess)
        assertTrue(host.call(event, "listen").isSuccess)
        reading(0f, 9.8f, 0f)
        // Still portrait up, so no event is sent because only changes are. The five readings give
        // four events.
        reading(0f, 9.6f, 0.5f)
        reading(9.8f, 0f, 0f)
        reading(0f, -9.8f, 0f)
        reading(-9.8f, 0f, 0f)
        assertEquals(listOf("PortraitUp", "LandscapeLeft", "PortraitDown", "LandscapeRight"), host.eventsOn(event))
        assertTrue(host.call(method, "stop").isSuccess)
        reading(0f, 9.8f, 0f)
        assertEquals(4, host.eventsOn(event).size)
        assertTrue(host.call(method, "other").isNotImplemented)
        // Restarted so that destroying the activity, not stop, is what ends the readings below.
        host.call(method, "start")
        host.controller.pause().stop().destroy()
        reading(0f, 9.8f, 0f)
        assertEquals(4, host.eventsOn(event).size)
    }

    @Test
    fun withoutAnActivityCallsAndListenAreRefused() {
        assertEquals("no_activity", host.call(method, "start").errorCode)
        assertEquals("error", host.call(event, "listen").errorCode)
    }
}
