/*
 * Takes the result of a registration request and routes the user by its status string. On success
 * it hides the loading state and builds a bundle holding the submitted registration info and a
 * result mode. The status "registered" replaces the top controller and records analytics. The two
 * email-in-use statuses post navigation events to error screens. Any other status, or an error,
 * shows the generic error. The presenter's view is read through safe calls, so while there is no
 * view the UI steps are skipped.
 */
package app.register

import androidx.core.os.bundleOf
import com.bluelinelabs.conductor.RouterTransaction
import com.orhanobut.logger.Logger
import app.onboarding.tinder.TinderFragment
import text.StringUtils
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo
import nz.co.obretor.ondemand.play.model.support.RegistrationResult
import nz.co.obretor.ondemand.ui.register.RegisterResult

class RegistrationObserver(private val owner : RegisterPresenter, private val registrationInfo : RegistrationInfo) : SingleObserver<Any> {

    override fun onSuccess(registrationResult: Any) {
        // The cast throws ClassCastException if the single emits anything other than a
        // RegistrationResult.
        registrationResult as RegistrationResult
        owner.view?.hideLoading()
        val bundle = bundleOf("extra_user_dto" to registrationInfo)
        // A null status becomes an empty string, which matches none of the three statuses and so
        // reaches the final else branch.
        if (StringUtils.isEqual("registered", registrationResult.status ?: "")) {
            bundle.putSerializable("extra_complete_mode", RegisterResult.SUCCESS)
            owner.view?.router?.replaceTopController(RouterTransaction.with(TinderFragment(bundle)))
            val analytics: SegmentHelper? = owner.analytics
            // Tracked twice: once in v2 and once in v1.
            analytics?.trackEvent(AnalyticsEvent.RegistrationSuccess, useV2 = true)
            owner.analytics?.trackEvent(AnalyticsEvent.RegistrationSuccess)
        } else if (StringUtils.isEqual("unverifiedEmailInUse", registrationResult.status ?: "")) {
            bundle.putSerializable("extra_complete_mode", RegisterResult.EMAIL_ALLOCATED)
            OnDemandApp.postEvent(NavigateEvent.createFrom(NavigateEvent.Screen.REGISTER_ERROR_EMAIL_ALLOCATED).apply {
                setExtras(bundle)
            })
        } else if (StringUtils.isEqual("verifiedEmailInUse", registrationResult.status ?: "")) {
            bundle.putSerializable("extra_complete_mode", RegisterResult.EMAIL_UNAVAILABLE)
            OnDemandApp.postEvent(NavigateEvent.createFrom(NavigateEvent.Screen.REGISTER_ERROR_EMAIL_UNAVAILABLE).apply {
                setExtras(bundle)
            })
        } else {
            Logger.e("Register api failed. status=${registrationResult.status}")
            owner.view?.showError()
        }
    }

    override fun onError(e: Throwable) {
        owner.view?.showError()
    }

    /**
     * The Disposable is not kept, so the subscription can't be disposed from here.
     */
    override fun onSubscribe(d: Disposable) = Unit
}
