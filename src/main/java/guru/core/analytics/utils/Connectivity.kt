/*
 * Reports whether the device has a connected network. Until bind is called, each read asks
 * ConnectivityManager directly. After bind, reads return a flag that a default-network callback
 * keeps current. One instance per process is shared through of, built from the application
 * context.
 */
package guru.core.analytics.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/** Whether the device has a network; once bound, kept up to date by the default network callback. */
class Connectivity private constructor(context: Context) {
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Volatile
    private var bound = false

    @Volatile
    private var available = false

    @Suppress("DEPRECATION")
    private fun queryNetwork() = connectivityManager.activeNetworkInfo?.isConnected == true

    val isNetworkAvailable: Boolean
        get() = if (bound) available else queryNetwork()

    @SuppressLint("MissingPermission")
    @Synchronized
    fun bind() {
        // Repeat calls return here, and @Synchronized keeps two threads from registering two
        // callbacks.
        if (bound) return
        available = queryNetwork()
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                available = true
            }

            override fun onLost(network: Network) {
                // Losing one network need not mean none is left, so the flag is recomputed instead
                // of cleared.
                available = queryNetwork()
            }
        })
        // Set last, so readers switch to the cached flag only after it has been seeded.
        bound = true
    }

    companion object {
        @Volatile
        private var instance: Connectivity? = null

        fun of(context: Context): Connectivity = instance ?: synchronized(this) {
            instance ?: Connectivity(context.applicationContext).also { instance = it }
        }
    }
}
