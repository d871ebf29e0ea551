/*
 * String codes that identify ad formats; some are shortened, such as "INTER" for interstitial and
 * "XPROMO" for cross-promotion.
 */
package flutter.guru.guru_applovin_flutter

class AdFormats {
    companion object {
        @JvmStatic val BANNER = "BANNER"
        @JvmStatic val MREC = "MREC"
        @JvmStatic val LEADER = "LEADER"
        @JvmStatic val INTERSTITIAL = "INTER"
        @JvmStatic val REWARDED = "REWARDED"
        @JvmStatic val REWARDED_INTERSTITIAL = "REWARDED_INTER"
        @JvmStatic val NATIVE = "NATIVE"
        @JvmStatic val CROSS_PROMO = "XPROMO"
    }
}
