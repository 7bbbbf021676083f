/*
 * Adds caching, client-identification, accept and user-agent headers to every outgoing OkHttp
 * request, plus profile-id and bearer-token headers from the AppContext when includeProfileId is
 * set. After the call proceeds, the same flag and the path exemption decide whether the response
 * is inspected. An error header naming a bad profile or account becomes an exception, and a 401 to
 * 403 from the production API host clears the session and throws. skipAuthCheck exempts every
 * path; otherwise only the login, registration and refresh consumer paths are exempt.
 */
package app.network

import android.os.Build
import text.StringUtils
import nz.co.obretor.ondemand.common.AppContext
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.exception.InvalidAccountException
import nz.co.obretor.ondemand.common.exception.InvalidProfileException
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeadersInterceptor(
    private val application: AppContext,
    private val includeProfileId: Boolean,
    private val skipAuthCheck: Boolean = false
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val sessionId = application.sessionId
        val request: Request = chain.request()
        val builder = request.newBuilder()

        if (application.isLoggedIn) {
            // For logged-in users max-stale is 60 * 60, sent as 3600 seconds.
            builder.addHeader("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60)
        } else {
            builder.addHeader("Cache-Control", "public")
        }

        if (includeProfileId && !sessionId.isNullOrEmpty()) {
            builder.addHeader("x-tvnz-active-profile-id", sessionId)
        }

        builder.addHeader("x-tvnz-api-client-id", AppGlobals.getUserAgent())
        // On a tablet where Build.MANUFACTURER is M, deviceId becomes M-tablet and device becomes
        // tablet; TV takes precedence when both flags are set.
        builder.addHeader(
            "x-tvnz-api-client-ua",
            String.format(
                Locale.getDefault(),
                "deviceId=%s;mfr=%s;device=%s;model=%s;os=%s;apiLevel=%d",
                Build.MANUFACTURER + "-" + if (AppGlobals.isTv) "TV" else if (AppGlobals.isTablet) "tablet" else "phone",
                Build.MANUFACTURER,
                if (AppGlobals.isTv) "TV" else if (AppGlobals.isTablet) "tablet" else "phone",
                Build.MODEL,
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT
            )
        )
        builder.addHeader("Accept", "application/json,x-plaintext-format,x-tvnz-play-page-api;version=v4")
        // addHeader appends rather than replaces, so any existing User-Agent is removed first,
        // leaving only the fixed value added below.
        builder.removeHeader("User-Agent")


        application.refresh()
        builder.addHeader("User-Agent", "Android/Ondemand/1216")

        val path = request.url.encodedPath
        // These are prefix matches: /consumer/refresh/x is exempt, while /consumer/profile is not.
        val isConsumerEndpoint =
            skipAuthCheck || (path.startsWith("/consumer/")
                    && (path.startsWith("/consumer/login")
                    || path.startsWith("/consumer/registration")
                    || path.startsWith("/consumer/refresh")))

        if (!isConsumerEndpoint && includeProfileId) {
            // The session's access token; with none, no header is sent.
            val token = application.token ?: ""
            if (!StringUtils.isEmpty(token)) {
                builder.addHeader("Authorization", "Bearer $token")
            }
        }

        val builtRequest = builder.build()
        val response: Response = chain.proceed(builtRequest)
        if (includeProfileId && !isConsumerEndpoint) {
            if (response.header("x-tvnz-error") == "InvalidProfileId") {
                throw InvalidProfileException("Invalid profile id $sessionId")
            }

            if (response.header("x-tvnz-error") == "InvalidAccountId") {
                throw InvalidAccountException("Invalid account id")
            }

            try {
                // The code range is inclusive, so 401, 402 and 403 all clear the session before
                // the exception is thrown.
                if (response.request.url.toString().startsWith("https://apis-public-prod.example") && response.code in 401..403) {
                    application.clearSession()
                    throw InvalidProfileException("Unauthenticated")
                }
            } catch (ex: Exception) {
                if (ex is InvalidProfileException) {
                    throw ex
                } else {
                    // just ignore
                }
            }
        }
        return response
    }
}
