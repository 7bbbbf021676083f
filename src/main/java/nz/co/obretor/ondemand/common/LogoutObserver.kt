/*
 * Observes a logout Completable; completion and error alike log under UserContext's tag, then run
 * the user context's logout with the callback.
 */
package nz.co.obretor.ondemand.common

import com.orhanobut.logger.Logger

/**
 * Finishes the local logout once the logout request completes or fails.
 */
class LogoutObserver(private val userContext: UserContext, private val logoutCallback: () -> Unit) :
  io.reactivex.CompletableObserver {

  /**
   * The disposable is dropped, so this observer cannot cancel the request.
   */
  override fun onSubscribe(d: io.reactivex.disposables.Disposable) {}

  override fun onComplete() {
    Logger.i(UserContext.TAG, "Logout complete")
    userContext.logout(logoutCallback)
  }

  override fun onError(error: Throwable) {
    Logger.e(UserContext.TAG, "Logout error: ", error.message)
    userContext.logout(logoutCallback)
  }
}
