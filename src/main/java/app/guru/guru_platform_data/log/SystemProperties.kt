/*
 * Reads one Android system property by running the getprop tool and taking the first line it
 * prints.
 */
package app.guru.guru_platform_data.log

import android.util.Log

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

internal object SystemProperties {

    private const val GETPROP_EXECUTABLE_PATH = "/system/bin/getprop"

    private const val TAG = "SystemProperties"

    fun read(propName: String): String {
        var process: Process? = null
        var reader: BufferedReader? = null
        try {
            process = ProcessBuilder()
                .command(GETPROP_EXECUTABLE_PATH, propName)
                .redirectErrorStream(true)
                .start()
            reader = BufferedReader(InputStreamReader(process.inputStream))
            // When there is no output, the result is an empty string, not null.
            val lineGetPropExecution = reader.readLine() ?: ""
            Log.i(TAG, "read System Property: $propName=$lineGetPropExecution")
            return lineGetPropExecution
        } catch (e: Throwable) {
            Log.e(TAG, "Failed to read System Property $propName", e)
        } finally {
            // The finally block also runs after the return above, so the reader is closed and the
            // process destroyed on every path.
            try {
                reader?.close()
            } catch (e: IOException) {
                // Ignore
            }
            process?.destroy()
        }
        return ""
    }
}
