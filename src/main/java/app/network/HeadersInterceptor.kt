package app.network

import android.os.Build
import text.StringUtils
import nz.co.obretor.ondemand.common.AppContext
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.exception.InvalidAccountException
import nz.co.obretor.ondemand.common.exception.InvalidProfileException
import java.util.Locale
import kotlin.text.b_2
import v7.a0_2
import v7.t_2
import v7.y_2
import z7.g_2

class HeadersInterceptor(
    private val application: AppContext,
    private val includeProfileId: Boolean,
    private val skipAuthCheck: Boolean = false
) : t_2 {
    override fun intercept(chain: t_2.a_2): a0_2 {
        val sessionId = application.sessionId
        val realChain = chain as g_2
        val request: y_2 = realChain.e
        val builder = y_2.a_2(request)

        // Logged-in requests may be served from cache up to 3600 seconds (60 * 60) stale.
        if (application.isLoggedIn) {
            builder.c.a("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60)
        } else {
            builder.c.a("Cache-Control", "public")
        }

        // Null or empty session ids are never sent.
        if (includeProfileId && !sessionId.isNullOrEmpty()) {
            builder.c.a("x-tvnz-active-profile-id", sessionId)
        }

        builder.c.a("x-tvnz-api-client-id", AppGlobals.getUserAgent())
        builder.c.a(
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
        builder.c.a("Accept", "application/json,x-plaintext-format,x-tvnz-play-page-api;version=v4")
        // Removes any User-Agent set earlier, so only the fixed value below is sent.
        builder.d("User-Agent")


        application.refresh()
        builder.c.a("User-Agent", "Android/Ondemand/1216")

        val path = request.a.d()
        // Login, registration and refresh calls, or any call when skipAuthCheck is set, get no
        // Authorization header and skip the error checks below.
        val isConsumerEndpoint =
            skipAuthCheck || (b_2.l(path, "/consumer/", false)
                    && (b_2.l(path, "/consumer/login", false)
                    || b_2.l(path, "/consumer/registration", false)
                    || b_2.l(path, "/consumer/refresh", false)))

        if (!isConsumerEndpoint && includeProfileId) {
            // Falls back to platform when userAgent is null or empty, then to token only if
            // platform is null. An empty result sends no header.
            var token = application.userAgent
            if (token.isNullOrEmpty()) {
                token = application.platform
            }
            if (token == null) {
                token = application.token ?: ""
            }
            if (!StringUtils.isEmpty(token)) {
                builder.c.a("Authorization", "Bearer $token")
            }
        }

        val (builtRequest, consumerEndpoint) = Pair(builder.a(), isConsumerEndpoint)
        val response: a0_2 = realChain.a(builtRequest)
        if (includeProfileId && !consumerEndpoint) {
            if (response.b("x-tvnz-error") == "InvalidProfileId") {
                throw InvalidProfileException("Invalid profile id $sessionId")
            }

            if (response.b("x-tvnz-error") == "InvalidAccountId") {
                throw InvalidAccountException("Invalid account id")
            }

            // Only InvalidProfileException escapes. Any other exception from this check is
            // swallowed and the response is returned.
            try {
                // Statuses 401 to 403 inclusive clear the session before throwing.
                if (b_2.l(response.a.a.i, "https://apis-public-prod.example", false) && response.c in 401..403) {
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
