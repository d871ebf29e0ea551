/*
 * An OkHttp interceptor that reads its delegate on every call, so calls move to Cronet as soon as
 * CronetHelper sets one.
 */
package guru.core.analytics.data.api.cronet

import okhttp3.Interceptor
import okhttp3.Response

/** Hands the call to Cronet once CronetHelper has installed it; until then OkHttp carries it. */
class CastboxCronetInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        CronetHelper.cronetInterceptor?.intercept(chain) ?: chain.proceed(chain.request())
}
