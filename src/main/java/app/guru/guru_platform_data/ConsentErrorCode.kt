/*
 * Defines source-only integer codes for consent errors and converts a UMP FormError into one of
 * them.
 */
package app.guru.guru_platform_data

import androidx.annotation.IntDef
import com.google.android.ump.FormError
import kotlin.annotation.AnnotationRetention.SOURCE

@Retention(SOURCE)
@IntDef(
    flag = false,
    value = [
        ConsentErrorCode.SUCCESS,
        ConsentErrorCode.INTERNAL_ERROR,
        ConsentErrorCode.TIME_OUT,
        ConsentErrorCode.INVALID_OPERATION,
        ConsentErrorCode.INTERNET_ERROR,
    ]
)
internal annotation class ConsentErrorCode {

    companion object {

        const val SUCCESS = 0

        const val INTERNAL_ERROR = 1

        const val INTERNET_ERROR = 2

        const val INVALID_OPERATION = 3

        const val TIME_OUT = 4

        // Maps the UMP form error code onto the matching consent error code
        fun FormError?.toConsentErrorCode(): Int {
            // A null error, or any code outside 1 to 4, yields SUCCESS (0). Codes 1 to 4 keep
            // their numeric value, so errorCode 3 yields INVALID_OPERATION, which is also 3.
            return when (this?.errorCode) {
                1 -> INTERNAL_ERROR
                4 -> TIME_OUT
                2 -> INTERNET_ERROR
                3 -> INVALID_OPERATION
                else -> SUCCESS
            }
        }
    }
}
