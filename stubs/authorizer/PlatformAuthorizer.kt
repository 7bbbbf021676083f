// Stand-in for the vstb7 SDK's platform (OAuth2) authorizer (the SDK runtime is not here). It asks the app for
// the user's token through its UserAuthorizationListener, exchanges it with the platform (PlatformBackend, the
// stand-in server) for an access token and keeps that token until it expires or the config is cleared.
package authorizer

import android.content.Context
import callbacks.Callback
import com.ixletor.vstb7.platform.UserAuthorizationData
import com.ixletor.vstb7.platform.oauth2.model.AuthorizationData
import errors.Error
import errors.createError
import platform.PlatformBackend
import results.Result
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

data class Config(val endpointUrl: String, val clientId: String, val scope: String? = null)

interface UserAuthorizationListener {
    fun fetchUserAuthorizationToken(callback: Callback)
}

class PlatformAuthorizer private constructor(
    val config: Config,
    val loggingEnabled: Boolean,
    private val listener: UserAuthorizationListener?,
) {
    /** Who fetches the signed-in user's token (the app). */
    val userAuthorizationListener: UserAuthorizationListener? get() = listener

    private var authorization: AuthorizationData? = null
    private var expiresAtMs = 0L

    fun ensureAuthorization(callback: Callback) {
        val current = synchronized(this) { authorization?.takeIf { System.currentTimeMillis() < expiresAtMs } }
        if (current != null) return callback.onResult(current, null)
        val listener = listener ?: return callback.onResult(null, createError(401, "no user authorization listener"))
        listener.fetchUserAuthorizationToken { result, failure ->
            val userToken = (result as? UserAuthorizationData)?.accessToken
            if (failure != null || userToken.isNullOrEmpty()) {
                callback.onResult(null, failure as? Error ?: createError(401, "no user token"))
                return@fetchUserAuthorizationToken
            }
            when (val exchanged = PlatformBackend.exchange(config.clientId, config.scope, userToken)) {
                is Result.Success -> {
                    synchronized(this) {
                        authorization = exchanged.value
                        expiresAtMs = System.currentTimeMillis() + exchanged.value.tokenExpiresInSeconds * 1000L
                    }
                    callback.onResult(exchanged.value, null)
                }
                is Result.Failure -> callback.onResult(null, exchanged.error)
            }
        }
    }

    /** The current access token, fetched (through the app) when there is none. */
    suspend fun accessToken(): Result<String, Error> = suspendCoroutine { cont ->
        ensureAuthorization { result, failure ->
            cont.resume((result as? AuthorizationData)?.let { Result.Success(it.accessToken) }
                ?: Result.Failure(failure as? Error ?: createError(401, "not authorized")))
        }
    }

    fun clearConfig() {
        synchronized(Companion) { if (instance === this) instance = null }
    }

    class Builder {
        private var config: Config? = null
        private var loggingEnabled = false
        private var listener: UserAuthorizationListener? = null
        fun config(config: Config) = apply { this.config = config }
        fun loggingEnabled(enabled: Boolean) = apply { loggingEnabled = enabled }
        fun listener(listener: UserAuthorizationListener) = apply { this.listener = listener }
        fun build(context: Context): PlatformAuthorizer {
            val authorizer = PlatformAuthorizer(requireNotNull(config) { "config is required" }, loggingEnabled, listener)
            synchronized(Companion) { instance = authorizer }
            return authorizer
        }
    }

    companion object {
        @Volatile
        var instance: PlatformAuthorizer? = null
            private set
    }
}
