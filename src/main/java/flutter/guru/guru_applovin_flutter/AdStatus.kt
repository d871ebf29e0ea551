/*
 * Integer codes for an ad's load and display state.
 */
package flutter.guru.guru_applovin_flutter

class AdStatus() {
    companion object {
        @JvmStatic val CREATED = 0
        @JvmStatic val LOADING = 1
        @JvmStatic val FAILED = 2
        @JvmStatic val LOADED = 3
        @JvmStatic val HIDDEN = 4
    }
}
