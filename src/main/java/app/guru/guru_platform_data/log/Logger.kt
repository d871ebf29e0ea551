/*
 * Writes tagged log lines to a rotating file through java.util.logging, on one background thread.
 * initialize picks the log directory, attaches a file handler and then publishes the logger. Any
 * message whose task runs before that finds the logger null and is dropped. Every line is logged
 * at one custom level, and the requested level survives only as a letter tag in the text.
 */
package app.guru.guru_platform_data.log

import android.content.Context
import android.os.Environment

import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.FileHandler
import java.util.logging.Level
import app.guru.persistent.log.MainFormatter

object Logger {

    private const val LOGS_DIRECTORY = "guru/logs"
    private const val verbose = 0
    private const val debug = 1
    private const val info = 2
    private const val warning = 3
    private const val error = 4
    private const val wtf = 5

    private val levelTags = arrayOf("V", "D", "I", "W", "E", "WTF")
    private val defaultLevel: Level = object :
        Level("default", 2629, "app.guru.platform") {}

    private val initialized = AtomicBoolean(false)
    private val deliverExecutor = Executors.newSingleThreadExecutor()
    private var logger: java.util.logging.Logger? = null

    fun initialize(context: Context) {
        // compareAndSet lets only the first call, from any thread, set up the logger, and every
        // later call returns at once.
        if (!initialized.compareAndSet(false, true)) return
        val directory = File(
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                !Environment.isExternalStorageRemovable()
            ) context.getExternalFilesDir(null) else context.filesDir,
            LOGS_DIRECTORY
        ).apply { mkdirs() }
            .let { "${it.path}/platform_data" }

        val newLogger = java.util.logging.Logger.getLogger("platform_data")
        with(newLogger) {
            runCatching {
                // The pattern .../guru/logs/platform_data rotates over 7 files of up to 10 MiB
                // each and appends to existing files. If the handler can't be created, the logger
                // has no file output.
                FileHandler(directory, 10 * 1024 * 1024, 7, true)
            }.getOrNull()?.let { handler ->
                handler.formatter = MainFormatter()
                // Parent handlers stay on, so records also reach the handlers of the parent
                // loggers.
                useParentHandlers = true
                addHandler(handler)
            }
        }

        logger = newLogger
    }

    fun v(tag: String, message: String) = log(tag, verbose, message)

    fun d(tag: String, message: String) = log(tag, debug, message)

    fun i(tag: String, message: String) = log(tag, info, message)

    fun w(tag: String, message: String) = log(tag, warning, message)

    fun e(tag: String, message: String) = log(tag, error, message)

    fun wtf(tag: String, message: String) = log(tag, wtf, message)

    private fun log(tag: String, level: Int, message: String) {
        // The single thread keeps messages in call order, for example "[Tag] W text". level must
        // index levelTags (0 to 5).
        deliverExecutor.execute { logger?.log(defaultLevel, "[$tag] ${levelTags[level]} $message") }
    }
}
