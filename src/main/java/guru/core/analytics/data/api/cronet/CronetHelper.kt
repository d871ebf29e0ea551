/*
 * Sets up an optional Cronet-backed OkHttp interceptor. init installs the Cronet provider through
 * Play services, and once that succeeds asynchronously it builds an engine and publishes the
 * interceptor for callers to read. Results go to both the optional callback and EventHandler, with
 * the callback invoked first.
 */
package guru.core.analytics.data.api.cronet

import android.content.Context
import com.google.android.gms.net.CronetProviderInstaller
import com.google.net.cronet.okhttptransport.CronetInterceptor
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import org.chromium.net.CronetEngine

object CronetHelper {
    var cronetInterceptor: CronetInterceptor? = null
        private set

    fun init(context: Context, isEnable: Boolean?, callback: ((result: Boolean) -> Unit)? = null) {
        // A null or false flag clears the interceptor at once and never calls the callback.
        if (isEnable == true) {
            try {
                val task = CronetProviderInstaller.installProvider(context)
                task.addOnSuccessListener {
                    val engine = CronetEngine.Builder(context).build()
                    cronetInterceptor = CronetInterceptor.newBuilder(engine).build()
                    callback?.invoke(true)
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.CRONET_INIT_SUCCESS)
                }.addOnFailureListener { e ->
                    cronetInterceptor = null
                    callback?.invoke(false)
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.CRONET_INIT_FAIL, e.message)
                }
            } catch (e: Exception) {
                callback?.invoke(false)
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.CRONET_INIT_EXCEPTION, e.message)
            }
        } else {
            cronetInterceptor = null
        }
    }
}
