package guru.core.analytics.data.db.model

/** One event parameter: exactly one of the values is set. */
data class ParamValue(
    val stringValue: String? = null,
    val intValue: Long? = null,
    val floatValue: Double? = null,
)
