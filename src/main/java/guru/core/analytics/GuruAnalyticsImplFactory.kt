/*
 * Creates a new GuruAnalyticsImpl on each call and serves as the lazy initializer for
 * GuruAnalytics.INSTANCE.
 */
package guru.core.analytics

import guru.core.analytics.impl.GuruAnalyticsImpl

object GuruAnalyticsImplFactory : () -> GuruAnalyticsImpl {
    override fun invoke() = GuruAnalyticsImpl()
}
