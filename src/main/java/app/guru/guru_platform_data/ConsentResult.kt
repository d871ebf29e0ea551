/*
 * Exposes fixed integer consent states through read-only getters: shouldShow 0, notShow -1,
 * gdprNotApplies -2, unknown -3.
 */
package app.guru.guru_platform_data

internal class ConsentResult {
    companion object {
        val unknown get() = Unknown
        val shouldShow get() = ShouldShow
        val notShow get() = NotShow
        val gdprNotApplies get() = GdprNotApplies

        private const val Unknown = -3
        private const val ShouldShow = 0
        private const val NotShow = -1
        private const val GdprNotApplies = -2
    }
}
