// Stand-in for the vstb7 SDK's platform entry point (the SDK runtime is not here): present once the platform
// authorizer is set up; its user authorization provider asks the app (through the authorizer's listener, the
// JavaScript token round trip) for the signed-in user's token.
package platform

import authorizer.PlatformAuthorizer
import com.ixletor.vstb7.platform.UserAuthorizationData
import errors.Error
import errors.createError

class UserAuthorizationProvider internal constructor(private val authorizer: PlatformAuthorizer) {
    fun fetchUserAuthorizationToken(callback: (UserAuthorizationData?, Error?) -> Unit) {
        val listener = authorizer.userAuthorizationListener ?: return callback(null, createError(401, "no user authorization listener"))
        listener.fetchUserAuthorizationToken { result, failure ->
            callback(result as? UserAuthorizationData, failure as? Error ?: if (result !is UserAuthorizationData) createError(401, "no user token") else null)
        }
    }
}

class PlatformSdk private constructor(private val authorizer: PlatformAuthorizer) {
    fun userAuthorizationProvider() = UserAuthorizationProvider(authorizer)

    companion object {
        @JvmStatic fun instance(): PlatformSdk? = PlatformAuthorizer.instance?.let { PlatformSdk(it) }
    }
}
