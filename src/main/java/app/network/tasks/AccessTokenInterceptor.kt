/*
 * Adds session cookies to each outgoing request, sends it, and handles a 403 from any non-logout
 * URL by asking findRefreshResponse for a verdict. findRefreshResponse reads the stored
 * "AccessToken" preference and checks it again inside networkClient.refreshLock, so a request
 * whose token another thread has already replaced skips the refresh POST. A Success verdict leads
 * to one retry with rebuilt cookie headers. TemporaryFailure returns the original 403. LogoutUser
 * first clears the session and shows the global logout alert, then returns the 403.
 */
package app.network.tasks

import logging.CrashlyticsLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.net.URL

// Requests are intercepted by this class. If the server tells us we are not
// logged in, we will try to get a new access token. If we have a new access
// token, we send the request again with the new cookie set.
class AccessTokenInterceptor(private val networkClient: NetworkClient) : Interceptor {
    /**
     * Non-403 responses, and any response from a logout URL, pass through after a single proceed.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val isLogoutUrl = request.url.toString().contains("/logout")
        val isStepsLocalUrl = request.url.toString().contains("pub_api/steps")

        val requestBuilder = request.newBuilder()
        // The returned token is kept as the one this attempt sent; findRefreshResponse compares it
        // with the stored token to tell whether a refresh already happened.
        val accessToken = NetworkClient.addCookieHeaders(networkClient, requestBuilder, isLogoutUrl, isStepsLocalUrl)

        var response = chain.proceed(requestBuilder.build())

        // If we are logging out, don't try to refresh the response
        if (!isLogoutUrl && response.code == 403) {
            // The refresh runs synchronously on the calling thread, so this request waits for any
            // refresh held under the lock.
            val refreshResponse = findRefreshResponse(accessToken)

            when(refreshResponse) {
                NetworkClient.RefreshResponse.Success -> {
                    val settingsBuilder = request.newBuilder()
                    // The retry sends the same cookies as the first attempt, now with the refreshed
                    // token.
                    NetworkClient.addCookieHeaders(networkClient, settingsBuilder, false, isStepsLocalUrl)
                    val settingsRequest = settingsBuilder.build()
                    // The 403 is closed before the retry so its connection is released. The
                    // retried response is returned as it is, so a second 403 does not start
                    // another refresh.
                    response.close()
                    return chain.proceed(settingsRequest)
                }
                NetworkClient.RefreshResponse.TemporaryFailure ->  return response
                NetworkClient.RefreshResponse.LogoutUser -> {
                    // The cast assumes the client's application is an ApplicationBase, as the
                    // other tasks in this package also do.
                    val applicationBase = networkClient.application as ApplicationBase
                    applicationBase.userAccountModel.clearSession()
                    LoginActivity2021.showGlobalLogoutAlert(networkClient.application)
                    return response
                }
            }
        }

        return response
    }

    /**
     * Decides how intercept should react to a 403. It returns LogoutUser, TemporaryFailure or
     * Success, and Success also covers cases where no new token was fetched.
     */
    private fun findRefreshResponse(accessToken: String?): NetworkClient.RefreshResponse {
        val storedToken = networkClient.persistence.getStringPreference("AccessToken")
        // A user marked logged in but with no stored token is logged out without any network call.
        if (networkClient.application.userAccountModel.isLoggedIn && storedToken == null) {
            return NetworkClient.RefreshResponse.LogoutUser
        }

        // Only refresh when the token that failed is still the current one
        val currentToken = networkClient.persistence.getStringPreference("AccessToken")
        // This cheap check outside the lock avoids contention when the token has already moved on.
        // It is repeated under the lock because another thread may refresh in between.
        if (currentToken == null || currentToken == accessToken) {
            synchronized(networkClient.refreshLock) {
                // Another request may have refreshed the token while we waited
                val lockedToken = networkClient.persistence.getStringPreference("AccessToken")
                if (lockedToken == null || lockedToken == accessToken) {
                    try {
                        // The refresh client has only HeaderInterceptor and not this interceptor,
                        // so a 403 from the refresh endpoint cannot recurse into another refresh.
                        val refreshClient = OkHttpClient.Builder().addInterceptor(HeaderInterceptor(networkClient)).build()
                        // Logged-in users renew through /refresh, while anonymous sessions request
                        // a token from /api/mobile/token.
                        val url = if (networkClient.application.userAccountModel.isLoggedIn) {
                            networkClient.application.server.url + "/refresh"
                        } else {
                            networkClient.application.server.url + "/api/mobile/token"
                        }
                        val refreshResponse = NetworkClient.postForm(url, emptyMap(), refreshClient)
                        if (networkClient.parseSessionCookie(refreshResponse, URL(url))) {
                            val body = refreshResponse.body
                            if (body != null) {
                                val responseString = body.string()
                                body.close()
                                val json = JSONObject(responseString)
                                // A server "alert" means the refresh did not complete;
                                // TemporaryFailure makes intercept hand back the original 403.
                                if (json.has("alert")) {
                                    json.getString("alert")
                                    return NetworkClient.RefreshResponse.TemporaryFailure
                                }
                                // The new JWT replaces the stored token, so later 403s carrying
                                // the old token fail the equality checks and skip refreshing.
                                if (json.has("jwt")) {
                                    val jwt = json.getString("jwt")
                                    networkClient.persistence.setStringPreference("AccessToken", jwt)
                                    return NetworkClient.RefreshResponse.Success
                                }
                            }
                        } else {
                            CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), 4, "NetworkClient", "Failed to refresh accessToken.")
                            // Only a 403 on the refresh call itself logs the user out; any other
                            // rejected status falls through to Success below.
                            if (refreshResponse.code == 403) {
                                return NetworkClient.RefreshResponse.LogoutUser
                            }
                        }
                    } catch (e: IOException) {
                        // Network failures during refresh are temporary, so the session is kept.
                        NetworkClient.logNetworkError(e, true)
                        return NetworkClient.RefreshResponse.TemporaryFailure
                    }
                }
            }
        }
        // This is reached when another thread already changed the token, or when the refresh
        // produced no alert, no JWT and no 403. In every such case intercept retries once.
        return NetworkClient.RefreshResponse.Success
    }
}
