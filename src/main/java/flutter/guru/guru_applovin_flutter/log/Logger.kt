/*
 * Collects tagged log messages and writes them on one background thread to a java.util.logging
 * logger that may also write to a rotating file in the app's storage. Callers use the short level
 * methods, and each of them goes through log, which queues the work on deliverExecutor. initialize
 * must run once before messages can reach the logger, because a queued message is silently dropped
 * while logger is still null.
 */
package flutter.guru.guru_applovin_flutter.log

import android.content.Context
import android.os.Environment
import app.guru.guru_platform_data.log.SystemProperties
import app.guru.persistent.log.MainFormatter
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.FileHandler
import java.util.logging.Level

object Logger {
    /**
     * One worker thread keeps messages in the order they were sent, and the callers never wait for
     * file writes.
     */
    private val deliverExecutor = Executors.newSingleThreadExecutor()

    private const val verbose = 0
    private const val debug = 1
    private const val info = 2
    private const val warning = 3
    private const val error = 4
    private const val wtf = 5
    /**
     * Indexed by the level constants above, so those constants must stay within 0..5.
     */
    private val levelTags = arrayOf("V", "D", "I", "W", "E", "WTF")
    /**
     * Every message uses this one Level, so severity shows up only as the tag letter in the text.
     */
    private val defaultLevel = object : Level("default", 2629, "guru.ads.max.flutter") {}

    private const val LOGS_DIRECTORY: String = "guru/logs"

    private var logger: java.util.logging.Logger? = null

    private fun log(tag: String, level: Int, message: String) {
        deliverExecutor.execute {
            // For example, d("Ads", "ready") writes "[Ads] D ready".
            logger?.log(defaultLevel, "[$tag] ${levelTags[level]} $message")
        }
    }

    fun d(tag: String, message: String) {
        log(tag, debug, message)
    }

    fun e(tag: String, message: String) {
        log(tag, error, message)
    }

    fun i(tag: String, message: String) {
        log(tag, info, message)
    }

    fun v(tag: String, message: String) {
        log(tag, verbose, message)
    }

    fun w(tag: String, message: String) {
        log(tag, warning, message)
    }

    fun wtf(tag: String, message: String) {
        log(tag, wtf, message)
    }

    private val initialized = AtomicBoolean(false)

    fun initialize(context: Context) {
        // Only the first call gets past this, so later calls never change the directory or the
        // handler.
        if (!initialized.compareAndSet(false, true)) return
        // External app storage is used only when it is mounted and not removable; otherwise
        // internal files are used.
        val filesRoot = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() && !Environment.isExternalStorageRemovable()) {
            context.getExternalFilesDir(null)
        } else {
            context.filesDir
        }

        val logsDir = File(filesRoot, LOGS_DIRECTORY).apply { mkdirs() }
        SystemProperties.read("debug.guru.ads.max.flutter")

        val loggerName = "flutter-max"
        val pathname = logsDir.path + "/" + loggerName
        val log = java.util.logging.Logger.getLogger(loggerName).apply {
            // The file handler is optional; logging still works without it.
            runCatching {
                // Each file holds up to 10,485,760 bytes (10 MiB), with up to 7 rotating files,
                // and new output is appended to existing files.
                FileHandler(pathname, 1024 * 1024 * 10, 7, true)
            }.getOrNull()?.let { handler ->
                handler.formatter = MainFormatter()
                useParentHandlers = true
                addHandler(handler)
            }
        }
        logger = log
    }
}
