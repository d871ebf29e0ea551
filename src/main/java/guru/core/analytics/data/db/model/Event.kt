package guru.core.analytics.data.db.model

/** An event as it is uploaded. */
data class Event(
    val timestamp: Long,
    val event: String,
    val ids: Map<String, String>,
    val params: Map<String, ParamValue>,
    val properties: Map<String, String>,
    val eventId: String,
)
