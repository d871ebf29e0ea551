/*
 * Runs delivery of stored analytics events. start() purges expired rows, binds connectivity and
 * lifecycle monitoring, and sends a session_active event directly or through a WorkManager job.
 * After an optional delay it starts a polling loop: timer ticks and EventSink force triggers pass
 * only while upload is enabled and the network is up, then events are loaded on a single-thread
 * database scheduler, split into batches of batchLimit, posted, and deleted once accepted. Counts
 * persist in PreferencesManager, are mirrored into GuruAnalyticsAudit, and outcomes go to
 * EventHandler listeners.
 */
package guru.core.analytics.impl

import android.content.Context
import android.os.SystemClock
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import guru.core.analytics.GuruAnalytics
import guru.core.analytics.data.api.GuruRepository
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.utils.ApiParamUtils
import guru.core.analytics.utils.Connectivity
import guru.core.analytics.utils.DateTimeUtils
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import kotlin.math.min
import timber.log.Timber

/**
 * batchLimit is the size of each upload request and the fallback load count; uploadPeriodInSeconds
 * is the timer period after a 5-second first tick; eventExpiredInDays is the age past which
 * validateEvents deletes stored events.
 */
internal class EventEngine(
    private val context: Context,
    private val batchLimit: Int = DEFAULT_BATCH_LIMIT,
    private val uploadPeriodInSeconds: Long = DEFAULT_UPLOAD_PERIOD_IN_SECONDS,
    private val eventExpiredInDays: Int = DEFAULT_EVENT_EXPIRED_IN_DAYS,
    private val guruRepository: GuruRepository
) {
    private val preferencesManager: PreferencesManager by lazy {
        PreferencesManager.getInstance(context)
    }

    private val connectivity by lazy {
        Connectivity.of(context)
    }

    private val lifecycleMonitor = AppLifecycleMonitor(context)

    /**
     * Holds the expiry-validation and polling subscriptions started by prepare and pollEvents.
     */
    private var compositeDisposable = CompositeDisposable()

    /**
     * compareAndSet lets only the first caller, even among concurrent ones, run start's body;
     * later calls do nothing.
     */
    internal val started = AtomicBoolean(false)
    private var enableUpload = true

    /**
     * Taken from elapsedRealtime on each successful batch, so wall-clock changes do not affect it.
     */
    private var latestValidActionTs: Long = 0L

    /**
     * Takes effect on the next poll tick, since pollEvents reads enableUpload inside each
     * combineLatest emission.
     */
    fun setEnableUpload(enable: Boolean) {
        enableUpload = enable
        mapOf("enable" to enable).run {
            EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ENABLE_UPLOAD, this)
        }
    }


    /**
     * startUploadDelay is in seconds; null means polling is scheduled with no delay.
     */
    fun start(startUploadDelay: Long?) {
        if (started.compareAndSet(false, true)) {
            AnchorAt.recordAt("SESSION_START")
            prepare()
            connectivity.bind()
            lifecycleMonitor.initialize()
            // Errors from the network check or dispatch are only logged, so start still goes on to
            // schedule polling.
            try {
                if (connectivity.isNetworkAvailable) {
                    logSessionActive()
                    logDebug("[1] session started!")
                } else {
                    dispatchActiveWorker()
                    logDebug("dispatchActiveWorker!")
                }
            } catch (t: Throwable) {
                logDebug("session started error!")
            }
            // EventSink is started on the shared single-thread scheduler before pollEvents
            // subscribes to its forceFlowable.
            scheduler.scheduleDirect({
                EventSink.start()
                startWork()
                mapOf("startUploadDelayInSecond" to startUploadDelay).run {
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.STATE_START_WORK, this)
                }
            }, startUploadDelay ?: 0L, TimeUnit.SECONDS)
            // Set right away, before the delayed polling task has run.
            GuruAnalyticsAudit.engineInitialized = true
        }
    }

    private fun logSessionActive() {
        val eventItem = sessionActiveEvent("start")
        // The session_active event is sent on its own request, without going through the database
        // queue.
        val eventEntity = EventInfoStore.deriveEvent(eventItem, 5)
        guruRepository.uploadEvents(ApiParamUtils.generateApiParam(listOf(eventEntity)))
            .map { true }
            .doOnSuccess {
                // sessionActivated is companion-level and volatile, so it is shared by every
                // instance and visible across threads.
                sessionActivated = true
                logEvent(eventEntity)
            }
            .onErrorReturn {
                Timber.e("active error! $it")
                EventHandler.INSTANCE.notifyEventHandler(
                    AnalyticsCode.ERROR_SESSION_START_ERROR, it.message
                )
                // A retry job is queued only if no earlier session_active upload has succeeded.
                if (!sessionActivated) {
                    dispatchActiveWorker()
                }
                // Every error becomes false here, so the handler-less subscribe never receives an
                // error.
                false
            }.subscribeOn(Schedulers.io())
            .subscribe()
    }

    private fun dispatchActiveWorker() {
        Timber.e("dispatchActiveWorker...")
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // Runs 5 seconds after a network connection is available; retries back off linearly in
        // one-minute steps.
        val request = OneTimeWorkRequest.Builder(ActiveWorker::class.java)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
            .addTag(SESSION_ACTIVE_TAG)
            .setConstraints(constraints)
            .setInitialDelay(5, TimeUnit.SECONDS)
            .build()
        try {
            val wm = WorkManager.getInstance(context)
            // Unique work with KEEP means repeated calls leave an already queued job in place
            // instead of adding another.
            wm.enqueueUniqueWork(
                SESSION_ACTIVE_TAG,
                ExistingWorkPolicy.KEEP, request
            )
        } catch (throwable: Throwable) {
            Timber.tag("EventEngine")
                .i("dispatchActiveWorker error: $throwable")
        }
    }

    private fun prepare() {
        compositeDisposable.add(validateEvents().subscribe({
            Timber.d("validateEvents deleted:${it.first} reset:${it.second}")
        }, {
            Timber.e(it)
        }))

    }

    private fun pollEvents() {
        logDebug("pollEvents()!! $uploadPeriodInSeconds $batchLimit")
        // The first tick comes after 5 seconds, then one every uploadPeriodInSeconds; ticks
        // arriving while downstream is busy are dropped.
        val uploadEvents: Flowable<Long> =
            Flowable.interval(5, uploadPeriodInSeconds, TimeUnit.SECONDS)
                .onBackpressureDrop()

        val forceUploadTrigger = EventSink.forceFlowable
            .map { scene: String -> logDebug("Force Trigger: $scene") }

        this.compositeDisposable.add(
            Flowable.combineLatest(uploadEvents, forceUploadTrigger, { _, _ ->
                val networkAvailable = try {
                    connectivity.isNetworkAvailable
                } catch (t: Throwable) {
                    logInfo("networkAvailable error: $t")
                    GuruAnalyticsAudit.networkAvailable
                }
                GuruAnalyticsAudit.networkAvailable = networkAvailable

                val uploaded = GuruAnalyticsAudit.sessionUploaded.toFloat()
                val total = GuruAnalyticsAudit.sessionTotal
                // Only feeds the debug log. Example: 3 uploaded of 10 gives 0.3, so it is true
                // until uploadReady is set; with a total of 0 the quotient is NaN or infinite and
                // the comparison is false.
                val ignoreAvailable =
                    (uploaded / total < 0.6) && !GuruAnalyticsAudit.uploadReady

                logDebug(
                    "enableUpload:" + enableUpload
                            + " && (network:" + networkAvailable
                            + " || ignoreAvailable: (" + ignoreAvailable + ")" +
                            "[uploaded(${GuruAnalyticsAudit.uploaded}) / total(${GuruAnalyticsAudit.total}) = ${uploaded / total}])"
                )
                return@combineLatest enableUpload && networkAvailable
            }).filter { it }.flatMap {
                // Each passing trigger asks for up to 256 events, whatever batchLimit is.
                uploadEvents(256)
            }.subscribe())
    }

    internal fun uploadEvents(count: Int): Flowable<List<EventEntity>> {
        val dao = GuruAnalyticsDatabase.getInstance().eventDao()
        // Set on every call, which turns ignoreAvailable false from then on.
        GuruAnalyticsAudit.uploadReady = true
        logDebug("uploadEvents: $count")
        // If the first load throws, it is retried once with batchLimit as the count; if that also
        // throws, listeners get the first error's message and an empty list, which the filter
        // drops.
        return Flowable.just(count).map { dao.loadAndMarkUploadEvents(it) }
            .onErrorReturn {
                try {
                    dao.loadAndMarkUploadEvents(batchLimit)
                } catch (t: Throwable) {
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_LOAD_MARK, it.message)
                    emptyList()
                }
            }
            .filter { it.isNotEmpty() }
            .subscribeOn(dbScheduler)
            .observeOn(scheduler)
            .concatMap { splitEntities(it) }
            .flatMapSingle { uploadEventsInternal(it) }
            .filter { it.isNotEmpty() }
            .doOnNext { list ->
                dao.deleteEvents(list)
                if (GuruAnalytics.INSTANCE.isDebug) {
                    list.forEach {
                        logEvent(it)
                    }
                }
            }
    }

    private fun splitEntities(entities: List<EventEntity>): Flowable<List<EventEntity>> {
        val size = entities.size
        // Example: 60 events with batchLimit 25 give ceil(2.4) = 3 batches, [0,25), [25,50) and
        // [50,60); an empty list gives no batches.
        val numBatches = ceil(size / batchLimit.toDouble()).toInt()
        val batches: List<List<EventEntity>> = (0 until numBatches).map { index ->
            val start = index * batchLimit
            val end = min(size, (index + 1) * batchLimit)
            // subList returns views over the loaded list, not copies.
            entities.subList(start, end)
        }
        return Flowable.fromIterable(batches)
    }


    private fun startWork() {
        Timber.d("startWork")
        pollEvents()
        Timber.d("UploadEventDaemon started!!")
    }

    internal fun validateEvents(): Single<Pair<Int, Int>> {
        return Single.create<Pair<Int, Int>> {
            val at: Long = DateTimeUtils.eventAt()
            // 24L makes the product Long so it cannot overflow Int; 7 days is 604,800,000 ms
            // before eventAt.
            val expiredMillis = at - eventExpiredInDays * 24L * 60 * 60 * 1000
            Timber.d("validateEvents $at $expiredMillis $eventExpiredInDays")
            // The first value is the deleted count and the second is the reset count, as the log
            // in prepare shows.
            val pair: Pair<Int, Int> = GuruAnalyticsDatabase.getInstance().eventDao()
                .deleteExpiredEvents(expiredMillis)
            // Persistent and session deletion counters change, and listeners hear of it, only when
            // rows were actually deleted.
            if (pair.first > 0) {
                val eventDeleted =
                    (preferencesManager.eventCountDeleted ?: 0) + pair.first
                preferencesManager.eventCountDeleted = eventDeleted
                GuruAnalyticsAudit.deleted = eventDeleted
                GuruAnalyticsAudit.sessionDeleted += pair.first
                mapOf(
                    "expiredCount" to pair.first,
                    "allDeleteCount" to preferencesManager.eventCountDeleted
                ).run {
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.DELETE_EXPIRED, this)
                }
            }
            it.onSuccess(pair)
        }.subscribeOn(dbScheduler)
            .onErrorReturn {
                EventHandler.INSTANCE.notifyEventHandler(
                    AnalyticsCode.ERROR_DELETE_EXPIRED, it.message
                )
                -1 to -1
            }

    }

    private fun uploadEventsInternal(entities: List<EventEntity>): Single<List<EventEntity>> {
        return guruRepository.uploadEvents(ApiParamUtils.generateApiParam(entities))
            .map { true }
            .observeOn(dbScheduler)
            .doOnSuccess {
                // Example: 100 stored as uploaded plus a batch of 25 stores 125.
                val eventCount: Int = (preferencesManager.eventCountUploaded ?: 0) + entities.size
                preferencesManager.eventCountUploaded = eventCount
                GuruAnalyticsAudit.uploaded = eventCount
                GuruAnalyticsAudit.sessionUploaded += entities.size

                mapOf(
                    "count" to entities.size,
                    "eventNames" to entities.joinToString(",") { it.event },
                    "allUploadedCount" to preferencesManager.eventCountUploaded
                ).apply {
                    logDebug("uploadEvents success: $this")
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.UPLOAD_SUCCESS, this)
                }
                latestValidActionTs = SystemClock.elapsedRealtime()
            }
            .onErrorReturn {
                // The failed batch is handed to updateEventDefault, and an empty list is emitted,
                // so the caller deletes nothing.
                GuruAnalyticsDatabase.getInstance().eventDao().updateEventDefault(entities)
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.UPLOAD_FAIL, it.message)
                false
            }
            .map { if (it) entities else emptyList() }
    }

    /**
     * Counts that were never stored read as 0; the order is all, deleted, uploaded.
     */
    fun getEventsStatics(): EventStatistic {
        return EventStatistic(
            preferencesManager.eventCountAll ?: 0,
            preferencesManager.eventCountDeleted ?: 0,
            preferencesManager.eventCountUploaded ?: 0
        )
    }

    companion object {
        const val DEFAULT_BATCH_LIMIT: Int = 25
        const val DEFAULT_UPLOAD_PERIOD_IN_SECONDS: Long =
            (15 * 3).toLong() // 45 seconds.
        const val DEFAULT_EVENT_EXPIRED_IN_DAYS: Int = 7
        /**
         * Both executors are single-threaded and shared by every instance, so work on each
         * scheduler runs one task at a time.
         */
        private val scheduler = Schedulers.from(Executors.newSingleThreadExecutor())
        private val dbScheduler = Schedulers.from(Executors.newSingleThreadExecutor())
        /**
         * SimpleDateFormat is not thread-safe, so logEvent locks on it while formatting.
         */
        private val dateTimeFormatter = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault()
        )
        private const val TAG = "UploadEvents"

        private const val SESSION_ACTIVE_TAG = "SessionActive"
        /**
         * In milliseconds: 15 × 60,000 = 900,000, which is 15 minutes.
         */
        const val SESSION_ACTIVE_INTERVAL = 15 * 60_000
        /**
         * Written by logSessionActive on success and read before queuing ActiveWorker.
         */
        @Volatile
        var sessionActivated = false

        /** The session_active event; method tells who sends it (the engine's start or ActiveWorker). */
        fun sessionActiveEvent(method: String) =
            EventItem(
                "session_active",
                "success",
                params = mapOf(
                    "uploaded" to GuruAnalyticsAudit.uploaded,
                    "total" to GuruAnalyticsAudit.total,
                    "uid" to (EventInfoStore.getId("uid") ?: ""),
                    "fid" to (EventInfoStore.getId("firebaseId") ?: ""),
                    "method" to method,
                    "server" to GuruAnalyticsAudit.serverIp
                )
            )

        fun logEvent(eventEntity: EventEntity) {
            // Priority above any android.util.Log level.
            Timber.log(
                10000,
                "[" + synchronized(dateTimeFormatter) { dateTimeFormatter.format(eventEntity.at) } + "] " + eventEntity.event + " " + eventEntity.json
            )
        }

        /**
         * Output appears only when GuruAnalytics is in debug mode; logInfo follows the same rule
         * at info level.
         */
        fun logDebug(message: String, vararg args: Any) {
            if (GuruAnalytics.INSTANCE.isDebug) {
                Timber.tag(TAG).d(message, args)
            }
        }

        fun logInfo(message: String, vararg args: Any) {
            if (GuruAnalytics.INSTANCE.isDebug) {
                Timber.tag(TAG).i(message, args)
            }
        }
    }
}
