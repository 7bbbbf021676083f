package nz.co.obretor.ondemand.ui.base

import auth.LoginCallback
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.play.model.LoginResult
import schedulers.SchedulerProvider
import ui.login.BaseFragment
import ui.login.LoginCallbackObserver
import ui.login.LoginSyncObserver

/**
 * Base of the fragments of the signed-out flow that sign the user in: the login request, then the
 * account's profiles into the session before the callback hears ALLOWED.
 */
abstract class BaseLoginRegistrationFragment : BaseFragment() {

    /**
     * Logs in through the broker (which stores the tokens); the result goes to [callback] through
     * [LoginCallbackObserver].
     */
    fun login(email: String, password: String, callback: LoginCallback) {
        ConsumerServiceBroker.instance.login(email, password)
            .observeOn(SchedulerProvider.mainThread())
            .subscribe(LoginCallbackObserver(this, callback))
    }

    /**
     * Runs after an ALLOWED login: fetches the account's bookmarked content ids, which
     * [LoginSyncObserver] keeps before it goes on with the login (a failed fetch goes on too).
     */
    fun syncExistingBookmarkIds(callback: LoginCallback) {
        ConsumerServiceBroker.instance.getBookmarkedContentIds()
            .observeOn(SchedulerProvider.mainThread())
            .subscribe(LoginSyncObserver(this, callback))
    }

    /**
     * Loads the account's consumer profiles into the session, then reports ALLOWED.
     */
    fun proceedWithLogin(callback: LoginCallback) {
        ConsumerServiceBroker.instance.getConsumerProfiles()
            .observeOn(SchedulerProvider.mainThread())
            .subscribe(object : SingleObserver<List<ConsumerProfile>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onSuccess(profiles: List<ConsumerProfile>) {
                    OnDemandApp.instance.session().setConsumerProfiles(profiles)
                    callback.onLoginResult(LoginResult.ALLOWED)
                }

                override fun onError(e: Throwable) {
                    callback.onFailure(e)
                }
            })
    }
}
