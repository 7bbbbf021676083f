/*
 * Handles taps on the opt-in screen's three controls. Opting in tracks success and posts a
 * newsletter subscription on the io scheduler. The result is delivered on the main thread to
 * ProfileSaveObserver, which calls proceed. Skipping tracks the decline and proceeds at once with
 * failed set to true. Any other action marks onboarding complete and finishes the activity.
 */
package marketing.optin

import android.view.View
import schedulers.SchedulerProvider
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.play.model.support.SubscribeToNewsLetterBody
import nz.co.obretor.ondemand.common.service.ServiceProvider2

class OptinClickListener(val owner: MarketingOptinFragment,
                         val action : Int): View.OnClickListener {

    override fun onClick(view: View?) {
        when(action) {
            0 -> {
                val presenter = this.owner.presenter
                // if we have content, show the loading indicator
                if (presenter.contentLinks.size > 0) {
                    presenter.loadingView?.showLoadingIndicator()
                }

                // Analytics
                presenter.segmentHelper.trackEvent(AnalyticsEvent.OnboardingSuccess)
                // Each event is sent twice, once normally and once with useV2.
                presenter.segmentHelper.trackEvent(AnalyticsEvent.OnboardingSuccess, useV2 = true)

                // subscribe via API
                val broker = ServiceProvider2.getBroker()
                // The body is built with its default constructor and no fields are set here.
                val body = SubscribeToNewsLetterBody()
                // ProfileSaveObserver keeps no Disposable, so the request runs on after the screen
                // detaches.
                broker.apiService.subscribeToNewsletter(body)
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.mainThread())
                        .subscribe(ProfileSaveObserver(presenter))
            }
            1 -> {
                val presenter = this.owner.presenter
                // Analytics
                presenter.segmentHelper.trackEvent(AnalyticsEvent.OnboardingDeclined)
                presenter.segmentHelper.trackEvent(AnalyticsEvent.OnboardingDeclined, useV2 = true)

                // Skipping reports failed as true, the same as a subscription error.
                presenter.proceed(true)
            }
            else -> {
                // explicitly set that onboarding is complete
                OnDemandApp.instance.isOnboardingComplete = true
                // If the fragment has no activity, only the completion flag is set.
                owner.activity?.finish()
            }
        }
    }

}
