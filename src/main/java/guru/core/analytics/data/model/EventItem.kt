/*
 * The name, optional item fields and parameters of one logEvent call.
 */
package guru.core.analytics.data.model

data class EventItem(
    val eventName: String,
    val itemCategory: String? = null,
    val itemName: String? = null,
    val value: Number? = null,
    val params: Map<String, Any>? = null,
)
