package app.guru.persistent.log

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import java.util.concurrent.Executors
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Level
import java.util.logging.Logger

/**
 * PersistentLog support a quick way to write log to file
 *
 * retrieve the log root directory through MethodChannel("app.guru.persistent.LOG") using method `get_log_root_dir`
 *
 * create your log by invoking `create_log` via MethodChannel("app.guru.persistent.LOG")
 *
 * then write your log using `log` via MethodChannel("app.guru.persistent.LOG")
 */
class PersistentLog(private val context: Context, messenger: BinaryMessenger) {

    private val channel: MethodChannel

    private val handler = Handler(Looper.getMainLooper())

    private val deliverExecutor = Executors.newSingleThreadExecutor()

    /**
     * Uses app-specific external storage only when it is mounted and not removable, otherwise
     * internal filesDir. Because the value is lazy, mkdirs runs once on first use.
     */
    private val resolvedLogsDirectory by lazy {
        File(if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() &&
            !Environment.isExternalStorageRemovable()
        ) context.getExternalFilesDir(null) else context.filesDir, LOGS_DIRECTORY)
            .also { it.mkdirs() }
    }

    private val loggers = HashMap<String, Logger>()

    companion object {
        const val channelName = "app.guru.persistent.LOG"
        // Every message is written at this single level. Its value is above SEVERE, so no standard
        // threshold short of OFF filters it.
        private val defaultLevel = object : Level("default", 2627, "app.guru.log") {}
        private const val LOGS_DIRECTORY = "guru/logs"
    }

    init {
        channel = MethodChannel(messenger, channelName)
        channel.setMethodCallHandler(this::dispatch)
    }

    private fun clearLogger(call: MethodCall, result: Result) {
        val name = call.argument<String>("log_name") ?: return result.error(
            "INVALID_ARGUMENTS",
            "Invalid arguments",
            null
        )

        // The file handlers are closed and dropped first, so no file stays open and a new
        // create_log for this name writes to the same files again.
        loggers[name]?.let { logger -> logger.handlers.forEach { logger.removeHandler(it); it.close() } }
        // Matches the name and "name." so it also removes FileHandler's generation and .lck files,
        // but not the files of a logger named "network" when clearing "net".
        File(getLogRootDir()).listFiles { _, filename -> filename == name || filename.startsWith("$name.") }
            ?.forEach { it.delete() }

        loggers.remove(name)
        result.success(true)
    }

    private fun createLogger(call: MethodCall, result: Result) {
        val name = call.argument<String>("log_name")
        val maxSize = call.argument<Int>("file_size")
        val maxCount = call.argument<Int>("file_count")
        val echo = call.argument<Boolean>("echo") ?: false
        Log.d("PLC", "createLogger: $name $maxSize $maxCount ")
        if (name == null || maxSize == null || maxCount == null) {
            result.error("INVALID_ARGUMENTS", "Invalid arguments", null)
            return
        }
        val filename = "${getLogRootDir()}/${name}"
        // Names must be unique, and a second create for the same name is rejected.
        getLogger(name)?.let {
            result.error("ALREADY_EXISTS", "Logger already exists", null)
            return
        }

        val formatter: Formatter = when (call.argument<Int>("formatter")) {
            1 -> RawFormatter()
            else -> MainFormatter()
        }

        // Returns the JVM-wide logger for this name, shared with any other caller of getLogger.
        val logger = Logger.getLogger(name)

        try {
            // file_size is the byte limit per file and file_count the number of rotated files.
            // Append mode keeps earlier content.
            val handler = FileHandler(filename, maxSize, maxCount, true)
            handler.formatter = formatter
            // When echo is true, records also reach the parent handlers.
            logger.useParentHandlers = echo
            logger.addHandler(handler)
        } catch (t: Throwable) {
            // Without a file handler nothing would be written, so the logger is not registered.
            result.error("CREATE_FAILED", t.message, null)
            return
        }

        loggers[name] = logger
        result.success(true)
    }

    private fun dispatch(call: MethodCall, result: Result) {
        // Every call is handled on the main looper, so the loggers map is only touched from that
        // thread.
        when (call.method) {
            "create_log" -> handler.post { createLogger(call, result) }
            "clear_log" -> handler.post { clearLogger(call, result) }
            "log" -> handler.post { log(call, result) }
            "get_log_root_dir" -> handler.post { getLogRootDir(call, result) }
            else -> handler.post { result.error("not impl!!!", "${call.method} not impl!", "") }
        }
    }

    private fun getLogRootDir(call: MethodCall, result: Result) {
        result.success(getLogRootDir())
    }

    private fun getLogRootDir(): String = resolvedLogsDirectory.path

    private fun getLogger(name: String): Logger? {
        return loggers[name]
    }

    private fun log(call: MethodCall, result: Result) {
        val name = call.argument<String>("log_name")
        val msg = call.argument<String>("msg")
        if (name == null || msg == null) {
            result.error("INVALID_ARGUMENTS", "Invalid arguments", null)
            return
        }
        // A message for an unknown logger is dropped, yet the call still succeeds.
        getLogger(name)?.let { logger ->
            deliverExecutor.execute {
                // Writes run on one background thread, which keeps them in call order.
                logger.log(defaultLevel, msg)
            }
        }
        result.success(true)
    }

    fun dispose() {
        channel.setMethodCallHandler(null)
    }
}
