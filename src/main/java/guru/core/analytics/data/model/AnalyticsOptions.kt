package guru.core.analytics.data.model

/** Lower priority values are uploaded first. */
data class AnalyticsOptions(val priority: Int = 10)
