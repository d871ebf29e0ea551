/*
 * Bridges the device's orientation sensor to Flutter: a method channel starts and stops an
 * OrientationEventListener, and an event channel streams each change as a DetectedOrientation
 * name. Each sensor angle is sorted into one of four quarter-turn sectors, shifted by a tolerance,
 * and shifted by a further quarter turn when the display's natural orientation is landscape. The
 * channel callbacks and the listener share the activity reference, the event sink and the last
 * emitted orientation. Method calls are answered with an error, and listening throws, while no
 * activity is attached, and detaching from the activity stops detection.
 */
package app.guru.orientation.guru_orientation

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Build
import android.util.Log
import android.view.OrientationEventListener
import android.view.Surface
import android.view.WindowManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Guru Orientation Plugin
 */
class GuruOrientationPlugin: FlutterPlugin, ActivityAware, MethodCallHandler, EventChannel.StreamHandler {

  /**
   * Set between activity attach and detach and null otherwise; onMethodCall and onListen check it
   * before getOrientation reads it with !!.
   */
  private var activity: Activity? = null

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel

  private lateinit var event : EventChannel

  private var eventSink : EventSink? = null

  private var orientationListener : OrientationEventListener? = null

  /**
   * The listener compares each reading with this value, so only changes reach Flutter.
   */
  private var latestOrientation : DetectedOrientation = DetectedOrientation.Unknown


  private fun getOrientation(): Int {
    val ctx = activity!!
    val config = ctx.resources.configuration

    val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
      ctx.display!!.rotation
    else
      getRotationOld(ctx)

    // Landscape is returned when rotation and configuration disagree, which means the unrotated
    // display is landscape: rotation 0 with a landscape configuration, or rotation 90 with a
    // portrait one.
    return if ( (rotation == Surface.ROTATION_0 ||
                       rotation == Surface.ROTATION_180) &&
      config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      Configuration.ORIENTATION_LANDSCAPE
    } else if ( (rotation == Surface.ROTATION_90 ||
                       rotation == Surface.ROTATION_270) &&
      config.orientation == Configuration.ORIENTATION_PORTRAIT) {
      Configuration.ORIENTATION_LANDSCAPE
    } else {
      Configuration.ORIENTATION_PORTRAIT
    }
  }

  private fun start(tolerance : Int = 45) {
    // A second start replaces the listener, so the one it replaces is stopped first.
    stop()

    val listener = object: OrientationEventListener(activity, SensorManager.SENSOR_DELAY_UI) {
      override fun onOrientationChanged(angle: Int) {
        val calc = calculateSensorOrientation(angle, tolerance)
        if ( calc != latestOrientation ) {
          latestOrientation = calc
          eventSink?.success(calc.name)
        }
      }
    }
    // The listener is stored even when the sensor can't report, so a later stop still finds it and
    // clears it.
    if (listener.canDetectOrientation()) {
      listener.enable()
      Log.i(TAG, "Start Detect Orientation...")
    } else {
      Log.w(TAG, "Cannot detect orientation")
    }

    orientationListener = listener
  }

  private fun stop() {
    // disable() returns Unit, so the let runs and logs only when a listener existed.
    orientationListener?.disable()?.let {
      Log.i(TAG, "Stop Detect Orientation...")
    }
    orientationListener = null
  }

  fun calculateSensorOrientation(angle: Int, tolerance: Int): DetectedOrientation {
    // The listener reports ORIENTATION_UNKNOWN when the orientation can't be determined; other
    // angles are 0 to 359, so the modulo below only sees non-negative values.
    if ( angle == OrientationEventListener.ORIENTATION_UNKNOWN ) {
      return DetectedOrientation.Unknown
    }
    // The tolerance moves sector boundaries back by that many degrees, so with 45 an angle of 350
    // counts as up: 395 % 360 / 90 = 0.
    val orientation = angle + tolerance

    // On a natural-landscape display the extra 90 shifts every sector by one: angle 10 with
    // tolerance 45 gives 145, sector 1, LandscapeRight, where a portrait device gets 55, sector 0,
    // PortraitUp.
    return when(((if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) orientation + 90 else orientation) % 360 / 90)) {
      0 -> DetectedOrientation.PortraitUp
      1 -> DetectedOrientation.LandscapeRight
      2 -> DetectedOrientation.PortraitDown
      3 -> DetectedOrientation.LandscapeLeft
      else -> DetectedOrientation.Unknown
    }
  }

  @Suppress("Deprecation")
  @TargetApi(Build.VERSION_CODES.N)
  fun getRotationOld(activity: Activity): Int {
    return (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "guru_orientation/method")
    channel.setMethodCallHandler(this)

    event = EventChannel(flutterPluginBinding.binaryMessenger, "guru_orientation/event")
    event.setStreamHandler(this)
  }

  override fun onCancel(arguments: Any?) {
    // Clearing the sink stops delivery, but the sensor listener keeps running until stop.
    eventSink = null
    Log.d(TAG, "onCancel $arguments")
  }

  override fun onDetachedFromActivityForConfigChanges() {

  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    if (activity == null) {
      throw IllegalStateException("Cannot start listening while activity is detached")
    }
    // Changes detected before this point are dropped, because the listener sends only through a
    // non-null sink.
    eventSink = events
    Log.d(TAG, "onListen $arguments")
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (activity == null) {
      Log.d(TAG, "GuruOrientationPlugin onMethodCall activity is null")
      result.error("no_activity", "GuruOrientationPlugin requires a foreground activity", null)
      return
    }
    Log.d(TAG, "onMethod ${call.method}")
    // start takes the default 45-degree tolerance here.
    when (call.method) {
      "start" -> { this.start(); result.success(null) }
      "stop" -> { this.stop(); result.success(null) }
      else -> result.notImplemented()
    }
  }

  override fun onDetachedFromActivity() {
    // Readings need the activity, so detection stops with it.
    stop()
    activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  companion object {
    private const val TAG = "GuruOrientationPlugin"
  }
}
