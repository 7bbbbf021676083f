/*
 * Handles a login result. ALLOWED goes on to bookmark-id syncing through the fragment with the
 * same callback, any other result goes to the callback directly, and errors go to onFailure.
 */
package ui.login

import auth.LoginCallback
import io.reactivex.disposables.Disposable
import io.reactivex.SingleObserver
import nz.co.obretor.ondemand.play.model.LoginResult
import nz.co.obretor.ondemand.ui.base.BaseLoginRegistrationFragment

class LoginCallbackObserver(private val fragment: BaseLoginRegistrationFragment, private val callback: LoginCallback) :
    SingleObserver<LoginResult> {

    /**
     * The Disposable is not kept, so nothing here can cancel the request.
     */
    override fun onSubscribe(d: Disposable) {}

    override fun onSuccess(result: LoginResult) {
        if (result == LoginResult.ALLOWED) {
            fragment.syncExistingBookmarkIds(callback)
        } else {
            callback.onLoginResult(result)
        }
    }

    override fun onError(e: Throwable) {
        callback.onFailure(e)
    }

}
