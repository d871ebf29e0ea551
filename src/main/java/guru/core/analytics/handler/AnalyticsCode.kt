/*
 * Integer codes passed to EventHandler listeners together with a text detail; codes below 100
 * report steps that took place.
 */
package guru.core.analytics.handler

/** The codes EventHandler hands to the initialize callback and the added handlers. */
object AnalyticsCode {
    const val INIT_DEVICE_INFO = 1
    const val STATE_START_WORK = 2
    const val ENABLE_UPLOAD = 3
    const val UPLOAD_SUCCESS = 4
    const val DELETE_EXPIRED = 5
    const val EVENT_LOOKUP = 6
    const val CRONET_INIT_SUCCESS = 7

    /**
     * Codes from 101 up report failures or errors, so a listener can tell them apart by value.
     */
    const val UPLOAD_FAIL = 101
    const val ERROR_API = 102
    const val ERROR_LOAD_MARK = 103
    const val ERROR_DELETE_EXPIRED = 104
    const val ERROR_SESSION_START_ERROR = 105
    const val ERROR_DNS = 106
    const val ERROR_DNS_CACHE = 107
    const val CRONET_INIT_FAIL = 108
    const val CRONET_INIT_EXCEPTION = 109
}
