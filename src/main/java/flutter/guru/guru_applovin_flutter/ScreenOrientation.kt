/*
 * Integer constants 0 for portrait and 1 for landscape, with an IntDef that limits annotated ints
 * to these two values.
 */
package flutter.guru.guru_applovin_flutter

import androidx.annotation.IntDef

@Retention(AnnotationRetention.RUNTIME)
@IntDef(ScreenOrientation.PORTRAIT, ScreenOrientation.LANDSCAPE)
internal annotation class ScreenOrientation {
    companion object {
        const val PORTRAIT = 0
        const val LANDSCAPE = 1
    }
}
