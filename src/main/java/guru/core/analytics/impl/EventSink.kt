/*
 * A behavior processor carries scene names to upload subscribers. toSerialized lets start and
 * forceUpload call onNext from any thread, and onBackpressureLatest keeps only the newest name
 * when a subscriber lags.
 */
package guru.core.analytics.impl

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor

/** The upload triggers besides the timer: "start" once the engine starts, then each forced scene. */
internal object EventSink {
    private val trigger = BehaviorProcessor.create<String>().toSerialized()

    /** Replays the latest trigger, so a subscriber after start() still sees one. */
    val forceFlowable: Flowable<String> = trigger.onBackpressureLatest()

    fun start() = trigger.onNext("start")

    fun forceUpload(scene: String) = trigger.onNext(scene)
}
