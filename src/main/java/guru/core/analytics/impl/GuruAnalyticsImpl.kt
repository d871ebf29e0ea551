/*
 * Implements GuruAnalytics by setting up the upload stack once per process and then passing calls
 * on to the stores and the engine. initialize configures logging, handlers, preferences,
 * ServiceLocator, Cronet, the database and EventInfoStore, then builds and starts EventEngine and
 * can also schedule ActiveWorker. logEvent turns each call into an EventEntity and writes it on
 * one background thread, counting it in preferences and the audit. The id and property setters go
 * straight to EventInfoStore. Statistics, the audit snapshot and log zipping read shared state.
 */
package guru.core.analytics.impl

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import guru.core.analytics.GuruAnalytics
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.api.cronet.CronetHelper
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.data.store.DeviceInfoStore
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.utils.GsonUtil
import timber.log.Timber
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class GuruAnalyticsImpl : GuruAnalytics() {
    /**
     * Set once by the first initialize that passes the process check; later calls return early.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * A single thread, so inserts and the read-then-write of eventCountAll run in call order and
     * never overlap.
     */
    private val dbExecutor = Executors.newSingleThreadExecutor()

    /**
     * Volatile because logEvent and the other entry points may read it on threads other than the
     * one that ran initialize.
     */
    @Volatile
    private var engine: EventEngine? = null
    private var preferencesManager: PreferencesManager? = null

    override var isDebug: Boolean = false

    override fun initialize(
        context: Context,
        batchLimit: Int?,
        uploadPeriodInSeconds: Long?,
        startUploadDelayInSecond: Long?,
        eventExpiredInDays: Int?,
        debug: Boolean,
        persistableLog: Boolean,
        eventHandlerCallback: ((Int, String) -> Unit)?,
        isInitPeriodicWork: Boolean,
        uploadEventBaseUrl: String?,
        fgEventPeriodInSeconds: Long?,
        xAppId: String?,
        xDeviceInfo: String?,
        mainProcess: String?,
        isEnableCronet: Boolean?,
        uploadIpAddress: List<String>?,
        dnsMode: Int?,
        guruSdkVersion: String,
    ) {
        // On API 28 and later, a process whose name differs from mainProcess sets nothing up, so
        // its engine stays null and its logEvent calls are dropped. Below API 28, or when
        // mainProcess is null, every process continues.
        if (mainProcess != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            Application.getProcessName() != mainProcess
        ) {
            return
        }
        // The engine starts once a process; later calls leave it as it is.
        if (!initialized.compareAndSet(false, true)) return
        val appContext = context.applicationContext
        isDebug = debug
        // Since the body below runs once per process, each tree is planted at most once.
        if (debug) Timber.plant(Timber.DebugTree())
        ServiceLocator.setDebug(debug)
        if (persistableLog) Timber.plant(FileLogTree(logDirectory(appContext)))
        // The initialize callback becomes an ordinary handler that can be removed like any other.
        eventHandlerCallback?.let { EventHandler.INSTANCE.addEventHandler(it) }

        val preferences = PreferencesManager.getInstance(appContext)
        preferencesManager = preferences
        // A null or blank URL leaves any URL saved by an earlier launch in place.
        if (!uploadEventBaseUrl.isNullOrBlank()) preferences.uploadEventBaseUrl = uploadEventBaseUrl
        ServiceLocator.addHeaderParam("X-APP-ID", xAppId)
        ServiceLocator.addHeaderParam("X-DEVICE-INFO", xDeviceInfo)
        // The Cronet, IP address and DNS settings are all made before provideGuruRepository is
        // called below.
        CronetHelper.init(appContext, isEnableCronet)
        ServiceLocator.setCronet(isEnableCronet == true)
        ServiceLocator.setUploadIpAddress(uploadIpAddress)
        dnsMode?.let { ServiceLocator.setDnsMode(it) }
        DeviceInfoStore.GURU_SDK_VERSION = guruSdkVersion
        AppLifecycleMonitor.fgEventPeriodInSeconds = fgEventPeriodInSeconds

        GuruAnalyticsDatabase.initialize(appContext)
        EventInfoStore.initialize(appContext)
        // Null arguments fall back to the engine's defaults. engine is stored before start, so
        // calls from other threads during start already find it.
        EventEngine(
            appContext,
            batchLimit ?: EventEngine.DEFAULT_BATCH_LIMIT,
            uploadPeriodInSeconds ?: EventEngine.DEFAULT_UPLOAD_PERIOD_IN_SECONDS,
            eventExpiredInDays ?: EventEngine.DEFAULT_EVENT_EXPIRED_IN_DAYS,
            ServiceLocator.provideGuruRepository(appContext),
        ).also { engine = it }.start(startUploadDelayInSecond)

        if (isInitPeriodicWork) {
            // The period is SESSION_ACTIVE_INTERVAL in milliseconds; WorkManager raises any period
            // below its 15-minute minimum.
            val request = PeriodicWorkRequest.Builder(
                ActiveWorker::class.java, EventEngine.SESSION_ACTIVE_INTERVAL.toLong(), TimeUnit.MILLISECONDS
            ).build()
            runCatching {
                // KEEP leaves an already scheduled job of this name and its timing untouched; an
                // exception from WorkManager is only logged.
                WorkManager.getInstance(appContext)
                    .enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.KEEP, request)
            }.onFailure { Timber.tag(TAG).w("periodic work not enqueued: $it") }
        }
    }

    override fun setEnableUpload(enable: Boolean) {
        engine?.setEnableUpload(enable)
    }

    override fun forceUpload(scene: String): Boolean {
        // Returns false while there is no engine or the engine has not started, and then the scene
        // is not queued.
        if (engine?.started?.get() != true) return false
        EventSink.forceUpload(scene)
        return true
    }

    override fun setUserProperty(key: String, value: String) = EventInfoStore.setUserProperty(key, value)

    override fun setAdjustId(adjustId: String) = EventInfoStore.setAdjustId(adjustId)

    /**
     * Called on the caller's thread with a copy of the current properties.
     */
    override fun getUserProperties(callback: (Map<String, String>) -> Unit) = callback(peakUserProperties())

    override fun peakUserProperties(): Map<String, String> = HashMap(EventInfoStore.properties)

    override fun removeUserProperty(key: String) = EventInfoStore.removeUserProperties(setOf(key))

    override fun removeUserProperties(keys: Set<String>) = EventInfoStore.removeUserProperties(keys)

    override fun setUid(uid: String) = EventInfoStore.setUid(uid)

    override fun setAdId(adId: String) = EventInfoStore.setAdId(adId)

    override fun setFirebaseId(firebaseId: String) = EventInfoStore.setFirebaseId(firebaseId)

    override fun setDeviceId(deviceId: String) = EventInfoStore.setDeviceId(deviceId)

    override fun setScreen(screenName: String) = EventInfoStore.setScreen(screenName)

    /**
     * Unlike initialize, this stores the URL even when it is blank, and it also updates
     * ServiceLocator.
     */
    override fun setUploadEventBaseUrl(context: Context, updateEventBaseUrl: String) {
        PreferencesManager.getInstance(context).uploadEventBaseUrl = updateEventBaseUrl
        ServiceLocator.updateAnalyticsBaseUrl(context, updateEventBaseUrl)
    }

    /**
     * anchors holds elapsedRealtime milliseconds per name. The values are read one by one at call
     * time, so they may come from slightly different moments.
     */
    override fun snapshotAnalyticsAudit(): String = GsonUtil.gson.toJson(
        mapOf(
            "total" to GuruAnalyticsAudit.total,
            "uploaded" to GuruAnalyticsAudit.uploaded,
            "deleted" to GuruAnalyticsAudit.deleted,
            "sessionTotal" to GuruAnalyticsAudit.sessionTotal,
            "sessionUploaded" to GuruAnalyticsAudit.sessionUploaded,
            "sessionDeleted" to GuruAnalyticsAudit.sessionDeleted,
            "engineInitialized" to GuruAnalyticsAudit.engineInitialized,
            "networkAvailable" to GuruAnalyticsAudit.networkAvailable,
            "uploadReady" to GuruAnalyticsAudit.uploadReady,
            "serverIp" to GuruAnalyticsAudit.serverIp,
            "dnsMode" to GuruAnalyticsAudit.dnsMode,
            "anchors" to AnchorAt.anchors,
        )
    )

    /** Stored for upload once initialize has run; dropped before. */
    override fun logEvent(
        eventName: String,
        itemCategory: String?,
        itemName: String?,
        value: Number?,
        parameters: Map<String, Any?>?,
        options: AnalyticsOptions,
    ) {
        // Read once, so the background block uses the same instance that passed the check.
        val preferences = preferencesManager
        if (engine == null || preferences == null) {
            Timber.tag(TAG).w("logEvent before initialize: $eventName dropped")
            return
        }
        // Null parameter values are dropped before the event is built.
        val item = EventItem(eventName, itemCategory, itemName, value, parameters?.filterNotNullValues())
        // The entity is built on the caller's thread; only the insert and the counting run on
        // dbExecutor.
        val entity = EventInfoStore.deriveEvent(item, options.priority)
        dbExecutor.execute {
            try {
                // If the insert throws, the counters below are skipped, so the totals count only
                // stored rows.
                GuruAnalyticsDatabase.getInstance().eventDao().insertEvent(entity)
                // For example, a stored 41 becomes 42, and an absent count becomes 1.
                val total = (preferences.eventCountAll ?: 0) + 1
                preferences.eventCountAll = total
                GuruAnalyticsAudit.total = total
                GuruAnalyticsAudit.sessionTotal++
            } catch (t: Throwable) {
                Timber.tag(TAG).e(t, "logEvent $eventName failed")
            }
        }
    }

    /**
     * Resets the lifetime counters in preferences and in the audit; the session counters keep
     * their values.
     */
    override fun clearStatistic(context: Context) {
        PreferencesManager.getInstance(context).apply {
            eventCountAll = 0
            eventCountUploaded = 0
            eventCountDeleted = 0
        }
        GuruAnalyticsAudit.total = 0
        GuruAnalyticsAudit.uploaded = 0
        GuruAnalyticsAudit.deleted = 0
    }

    override fun zipLogs(context: Context): File? {
        // Only non-empty files are included. A missing directory makes listFiles return null, and
        // then the method returns null.
        val logs = logDirectory(context.applicationContext).listFiles()?.filter { it.isFile && it.length() > 0 }
        if (logs.isNullOrEmpty()) return null
        // The same cache file is overwritten on each call.
        val zip = File(context.cacheDir, "guru_analytics_logs.zip")
        // use closes the stream even when copying throws; the exception then reaches the caller.
        ZipOutputStream(zip.outputStream()).use { out ->
            logs.forEach { log ->
                out.putNextEntry(ZipEntry(log.name))
                log.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        return zip
    }

    override fun addEventHandler(listener: (eventId: Int, eventName: String) -> Unit) =
        EventHandler.INSTANCE.addEventHandler(listener)

    override fun removeEventHandler(listener: (eventId: Int, eventName: String) -> Unit) =
        EventHandler.INSTANCE.removeEventHandler(listener)

    /**
     * Before initialize, all counts read as zero.
     */
    override fun getEventsStatics(): EventStatistic =
        engine?.getEventsStatics() ?: EventStatistic(0, 0, 0)

    /**
     * The cast holds because null values were just filtered out.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.filterNotNullValues() = filterValues { it != null } as Map<String, Any>

    /**
     * FileLogTree writes here and zipLogs reads here, under filesDir.
     */
    private fun logDirectory(context: Context) = File(context.filesDir, "guru_analytics/logs")

    /** Keeps the log lines in a file of the log directory, for zipLogs. */
    private class FileLogTree(private val directory: File) : Timber.Tree() {
        // One writer thread appends lines in the order log was called, off the caller's thread.
        private val writer = Executors.newSingleThreadExecutor()
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Time and tag are taken on the calling thread; the priority and any throwable are not
            // written.
            val line = "${dateFormat.format(Date())} ${tag ?: "-"} $message\n"
            writer.execute {
                runCatching {
                    // runCatching swallows failures to create or write, and mkdirs runs on every
                    // write so a removed directory is made again.
                    directory.mkdirs()
                    // true opens the file for appending, so one file collects every line across
                    // launches.
                    FileWriter(File(directory, "analytics.log"), true).use { it.write(line) }
                }
            }
        }
    }

    companion object {
        private const val TAG = "GuruAnalytics"
        private const val PERIODIC_WORK = "SessionActivePeriodic"
    }
}
