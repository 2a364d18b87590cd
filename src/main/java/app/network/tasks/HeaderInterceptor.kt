/*
 * Rebuilds each outgoing OkHttp request with cookie headers added by
 * NetworkClient.addCookieHeaders for the held client, then returns the response unchanged.
 */
package app.network.tasks

import com.dralaro.symbolablibrary.networking.NetworkClient
import okhttp3.Interceptor
import okhttp3.Response

internal class HeaderInterceptor(private val mClient: NetworkClient) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        NetworkClient.addCookieHeaders(mClient, builder, false, false)
        val response = chain.proceed(builder.build())

        return response
    }
}
