/*
 * Maps a login HTTP response to a LoginResult and, for allowed or expired logins, stores the auth
 * headers through ConsumerServiceBroker before emitting the result as a Single.
 */
package nz.co.obretor.ondemand.common.service

import io.reactivex.Single
import kotlin.jvm.internal.Lambda
import nz.co.obretor.ondemand.play.model.LoginResult
import retrofit2.Response

internal class ConsumerServiceBrokerLogin1(val broker: ConsumerServiceBroker) : Lambda<Single<LoginResult>>(1), Function1<Response<Any>, Single<LoginResult>> {
    override fun invoke(response: Response<Any>): Single<LoginResult> {
        var result: LoginResult
        var expireHeader: String?
        val code = response.code()
        // 5xx means server trouble and 4xx a rejection; status codes below 200 also fall through
        // to unauthorized.
        if (code >= 500) {
            result = LoginResult.SERVER_UNAVAILABLE
        } else if (code >= 400) {
            result = LoginResult.UNAUTHORIZED
        } else if (code >= 200) {
            // For 2xx and 3xx the outcome comes from the userLogin header, e.g. 200 with "Expired"
            // gives EXPIRED; a missing or unrecognised value counts as unauthorized.
            expireHeader = response.headers().get("userLogin")
            if (expireHeader == null) {
                expireHeader = response.headers().get("userlogin")
            }
            if ("expired".equals(expireHeader, ignoreCase = true)) {
                result = LoginResult.EXPIRED
            } else if ("allowed".equals(expireHeader, ignoreCase = true)) {
                result = LoginResult.ALLOWED
            } else if ("Invalid Credentials".equals(expireHeader, ignoreCase = true)) {
                result = LoginResult.UNAUTHORIZED
            } else {
                result = LoginResult.UNAUTHORIZED
            }
        } else {
            result = LoginResult.UNAUTHORIZED
        }
        if (result == LoginResult.ALLOWED || result == LoginResult.EXPIRED) {
            // If the headers cannot be stored, an allowed login becomes SERVER_UNAVAILABLE, while
            // an expired one stays EXPIRED.
            if (!ConsumerServiceBroker.storeAuthHeaders(response.raw().headers, "") && result == LoginResult.ALLOWED) {
                result = LoginResult.SERVER_UNAVAILABLE
            }
        }
        return Single.just(result)
    }
}
