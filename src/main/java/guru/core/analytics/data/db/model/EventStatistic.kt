/*
 * Event counts: all logged, deleted and uploaded.
 */
package guru.core.analytics.data.db.model

data class EventStatistic(
    val eventCountAll: Int,
    val eventCountDeleted: Int,
    val eventCountUploaded: Int,
)
