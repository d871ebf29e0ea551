/*
 * Supplies a new GoogleDns on each call, acting as a lazy initializer.
 */
package guru.core.analytics.data.api.dns

object GoogleDnsProvider : () -> GoogleDns {
    override fun invoke(): GoogleDns {
        return GoogleDns()
    }
}
