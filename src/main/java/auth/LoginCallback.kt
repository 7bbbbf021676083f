package auth

import nz.co.obretor.ondemand.play.model.LoginResult

/**
 * Told how a login attempt ended: the broker's [LoginResult], or the error of the request.
 */
interface LoginCallback {
    fun onLoginResult(result: LoginResult)

    fun onFailure(e: Throwable)
}
