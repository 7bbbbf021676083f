/*
 * Reacts to a request that returns the consumer's profiles. On success it stores them in the
 * session and replaces the current screen with AddMoreViewController, passing the registration
 * info under "extra_user_dto". On failure it logs the error, marks onboarding complete and pushes
 * the email confirmation screen.
 */
package app.onboarding.tinder

import androidx.core.os.bundleOf
import observers.SingleObserverBase
import app.registration.EmailConfirmationController
import com.bluelinelabs.conductor.RouterTransaction
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.Profile
import nz.co.obretor.ondemand.play.ui.userprofiles.addmore.AddMoreViewController
import nz.co.obretor.ondemand.play.ui.userprofiles.tinder.TinderPresenterBase

class ProfileSaveObserver(private val presenter: TinderPresenterBase) :
    SingleObserverBase<List<Profile>>() {

    override fun onSuccess(t: List<Profile>) {
        presenter.loadingIndicator?.hideLoadingIndicator()
        // save profiles in app state
        OnDemandApp.instance.session().setConsumerProfiles(t)

        val data = bundleOf("extra_user_dto" to presenter.registrationInfo)
        val addMoreViewController = AddMoreViewController(data)

        // replaceTopController swaps out the current controller, so back does not return to it; a
        // null indicator skips navigation altogether.
        presenter.loadingIndicator?.router?.replaceTopController(RouterTransaction.with(addMoreViewController))
    }

    override fun onError(e: Throwable) {
        handleError(e)
    }

    private fun handleError(ex: Throwable) {
        Logger.e(ex, ex.localizedMessage ?: "")

        OnDemandApp.instance.isOnboardingComplete = true

        presenter.loadingIndicator?.hideLoadingIndicator()
        presenter.loadingIndicator?.let {
            // Pushed rather than replaced, so the current screen stays beneath the confirmation
            // screen on the back stack.
            it.router.pushController(RouterTransaction.with(
                EmailConfirmationController.newInstance(presenter.registrationInfo, false)))
        }
    }
}
