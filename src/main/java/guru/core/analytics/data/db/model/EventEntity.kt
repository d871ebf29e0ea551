package guru.core.analytics.data.db.model

/** A stored event row; state is 0 while pending and 1 while uploading. */
data class EventEntity(
    val id: String,
    val sessionId: String,
    val json: String,
    val ext: String,
    val priority: Int,
    val state: Int,
    val at: Long,
    val event: String,
    val version: Int,
)
