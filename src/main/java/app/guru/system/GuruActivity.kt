/*
 * Hosts the Flutter UI in a fragment backed by the engine cached under the package name, with an
 * optional native splash view kept on top until Dart reports its first effective frame or 5
 * seconds pass. In onCreate, the activity attaches itself to GuruApp as the listener, adds or
 * restores the fragment, shows the splash, schedules the fallback and configures the engine. The
 * frame callback and the fallback post the same runnable, and an AtomicBoolean lets only the first
 * of them fade the splash and reveal the Flutter container. Activity callbacks are forwarded to
 * the fragment, and the system bars are kept hidden. All delayed work goes through one main-looper
 * handler, which onDestroy clears.
 */
package app.guru.system

import android.animation.Animator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.window.SplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.TransparencyMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

/** A boilerplate Activity class. You should extend it to modify the activity. */
abstract class GuruActivity : FragmentActivity(), GuruSystemListener {
    /**
     * Holds the view returned by createSplashView while it is on screen; it is null when no splash
     * was supplied or once removeLegacySplash has run.
     */
    private var legacySplashView: View? = null
    private val contentView by lazy { findViewById<FrameLayout>(android.R.id.content) }

    /** Put Android native splash view here */
    open fun createSplashView(): View? {
        // Returning null means there is no splash, and transitionToFlutter then reveals the
        // Flutter container at once.
        return null
    }

    private fun addLegacySplash() {
        val view = createSplashView()
        view?.also {
            // Added last to the content frame, so it is drawn above the layout inflated from
            // guru_activity.
            contentView.addView(it)
        }
        legacySplashView = view
    }

    /**
     * Main-thread handler for the splash fallback and the system-bar hides.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Uses the same messenger and channel name as GuruApp, so clearing its handler in
     * unregisterGuruSdkSystem removes the handler GuruApp installed.
     */
    private val guruSystemChannel by lazy {
        val app = application as GuruApp
        MethodChannel(app.flutterEngine.dartExecutor.binaryMessenger, "guru_sdk/system")
    }

    /**
     * Set by whichever posting of transitionToFlutterRunnable runs first, so the fade runs once.
     */
    private val flutterActivated = AtomicBoolean(false)

    /** Hide status bar and nav bar */
    private val hideSystemUICallback = Runnable { handleHideSystemUI() }

    /**
     * Kept as one instance so removeCallbacks can cancel the pending 5 s fallback by identity.
     */
    private val transitionToFlutterRunnable = Runnable { transitionToFlutter() }

    private fun handleHideSystemUI() {
        // Lets content draw behind the bars once they are hidden.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController?.also { controller ->
            // Hide both the status bar and the navigation bar
            controller.hide(WindowInsetsCompat.Type.systemBars())
        }
        // A swipe brings the bars back only temporarily, and the insets listener then hides them
        // again.
        insetsController?.also { controller ->
            // Configure the behavior of the hidden system bars.
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    private fun hideSystemUI(delay: Long) {
        // Removing first debounces, so repeated calls leave one pending hide, timed from the
        // latest call.
        handler.removeCallbacks(hideSystemUICallback)
        handler.postDelayed(hideSystemUICallback, delay)
    }

    private fun observeSystemUiVisibilityChange() {
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
            val statusBarsVisible = insets.isVisible(WindowInsetsCompat.Type.statusBars())
            val navigationBarsVisible = insets.isVisible(WindowInsetsCompat.Type.navigationBars())
            // For example, a swipe shows the status bar and a hide is queued for 1000 ms; another
            // insets change within that second restarts the timer, and hidden bars cancel it.
            if (statusBarsVisible or navigationBarsVisible) {
                hideSystemUI(1000)
            } else {
                handler.removeCallbacks(hideSystemUICallback)
            }
            // Falls through to default dispatch so child views still receive the insets.
            ViewCompat.onApplyWindowInsets(view, insets)
        }
    }

    private fun registerGuruSdkSystem() {
        val app = application as GuruApp
        app.attachedActivity(this)
        configureFlutterEngine(app.flutterEngine)
    }

    /** Remove the native splash view from the content view */
    fun removeLegacySplash() {
        // Clearing the reference makes a second call a no-op.
        legacySplashView?.also { view ->
            contentView.removeView(view)
        }
        legacySplashView = null
    }

    private fun transitionToFlutter() {
        // Only the first caller flips false to true; later runs, such as the fallback after the
        // frame callback, return here.
        if (!flutterActivated.compareAndSet(false, true)) {
            return
        }
        // Cancels the 5 s fallback when the first frame arrived earlier.
        handler.removeCallbacks(transitionToFlutterRunnable)
        handler.post {
            val splashView = legacySplashView
            // Without a splash, the Flutter container is revealed immediately.
            if (splashView == null) {
                findViewById<FrameLayout>(R.id.flutter).visibility = View.VISIBLE
                return@post
            }
            splashView.animate()
                .alpha(0F)
                .setDuration(FADE_OUT_DURATION)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // The Flutter container is shown only after the fade completes, and then
                        // the splash is detached.
                        findViewById<FrameLayout>(R.id.flutter).visibility = View.VISIBLE
                        removeLegacySplash()
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
        }
    }

    private fun unregisterGuruSdkSystem() {
        guruSystemChannel.setMethodCallHandler(null)
    }

    public override fun finish() {
        // The splashScreen API exists only on API 31 and above, matching where onCreate set the
        // listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            splashScreen.clearOnExitAnimationListener()
        }
        super.finish()
    }

    /** The [FlutterFragment] hosted by this [GuruActivity]. */
    private var flutterFragment: FlutterFragment? = null

    /**
     * Configures the shared [FlutterEngine] held by [GuruApp].
     *
     * Called from [onCreate] once the Flutter fragment has been set up.
     */
    abstract fun configureFlutterEngine(flutterEngine: FlutterEngine)

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to the fragment so Flutter plugins receive them; this needs
        // flutterFragment to be assigned in onCreate.
        flutterFragment!!.onActivityResult(requestCode, resultCode, data)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back presses go to Flutter instead of the default finish.
        flutterFragment!!.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Set up a listener that will be called when the splash screen is exiting.
            val listener = SplashScreen.OnExitAnimationListener { splashScreen -> splashScreen.remove() }
            // Remove the system splash screen view as soon as it starts exiting.
            splashScreen.setOnExitAnimationListener(listener)
        }
        val app = application as GuruApp
        // Registers before the fragment exists; GuruApp accepts only its first listener and starts
        // Dart at that point.
        app.attachedActivity(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guru_activity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                reportFullyDrawn()
            } catch (_: Throwable) {
            }
        }
        // Reuse the FlutterFragment if one was restored, otherwise create it.
        flutterFragment =
            supportFragmentManager.findFragmentByTag(TAG_FLUTTER_FRAGMENT) as FlutterFragment?
        if (flutterFragment == null) {
            // The package name matches the key under which GuruApp caches the engine, so the
            // fragment reuses that engine.
            val cachedEngineId = packageName
            flutterFragment = FlutterFragment.withCachedEngine(cachedEngineId)
                .transparencyMode(TransparencyMode.opaque)
                .build()
            // Only a newly created fragment is added, so a restored one is not attached twice.
            supportFragmentManager.beginTransaction()
                .add(R.id.flutter, flutterFragment!!, TAG_FLUTTER_FRAGMENT)
                .commit()
        }


        // Show the native splash until the first Flutter frame is rendered, at most 5 seconds
        addLegacySplash()
        // Fallback: if Dart never reports a frame, the transition still runs after 5000 ms.
        handler.postDelayed(transitionToFlutterRunnable, 5000L)
        configureFlutterEngine(app.flutterEngine)

        observeSystemUiVisibilityChange()
    }

    public override fun onDestroy() {
        unregisterGuruSdkSystem()
        // The splash transition and system-bar hides still pending die with this activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onFirstEffectiveFrameRendered() {
        // May be invoked from GuruApp's channel handler; posting keeps the transition on the main
        // looper.
        handler.post(transitionToFlutterRunnable)
    }


    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        flutterFragment!!.onNewIntent(intent)
    }

    public override fun onPostResume() {
        super.onPostResume()
        flutterFragment!!.onPostResume()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        flutterFragment!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    public override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        flutterFragment!!.onTrimMemory(level)
    }

    public override fun onUserLeaveHint() {
        flutterFragment!!.onUserLeaveHint()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Regaining focus, for example after a dialog closes, hides the bars with no delay.
            hideSystemUI(0L)
        }
    }

    companion object {
        private const val TAG_FLUTTER_FRAGMENT = "flutter_fragment"
        /**
         * Splash fade-out length in milliseconds.
         */
        private const val FADE_OUT_DURATION = 800L
    }
}
