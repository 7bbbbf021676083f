/*
 * Handles the onboarding page response by taking the first hero-slot module whose type is
 * "registerForm". The module is stored on the presenter and shown, then onboarding is marked as in
 * progress with a request whose result is ignored. A missing slot, module list or match, or any
 * error, leads to the empty state.
 */
package app.onboarding.tinder

import schedulers.SchedulerProvider
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.support.OnBoardingInProgressBody
import nz.co.obretor.ondemand.common.service.ServiceProvider2

class HeroModuleObserver(private val presenter: TinderPresenter) : SingleObserver<Page> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onSuccess(result: Page) {
        result.heroSlot?.modules?.firstOrNull { it.type == "registerForm" }?.let { registerModule ->

            presenter.registerModule = registerModule
            presenter.view?.showRegisterForm(registerModule)
            presenter.updateButtonLabel()
            ServiceProvider2.getBroker().apiService
                    .setOnboardingInProgress(OnBoardingInProgressBody())
                    .subscribeOn(SchedulerProvider.io())
                    .subscribe(NoOpProfileObserver())

        } ?: presenter.showEmptyState()
        // Runs after both branches, so the indicator is hidden whether or not a form was found.
        presenter.loadingIndicator?.hideLoadingIndicator()
    }

    override fun onError(e: Throwable) {
        presenter.loadingIndicator?.hideLoadingIndicator()
        presenter.showEmptyState()
    }
}
