/*
 * Handles taps on the email-confirmation screen, picking the action by the index it was built
 * with. 0 sets isOnboardingComplete and finishes the activity. 1 logs in with the stored
 * registration details. Any other value calls sendResetEmail for the stored address. Both network
 * paths first track two analytics events and show the loading indicator, then pass the result on
 * the main thread to an observer that continues through the shared presenter.
 */
package app.registration

import android.view.View
import schedulers.SchedulerProvider
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.service.ServiceProvider2

class ConfirmationClickListener(private val fragment: EmailConfirmationController, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            0 -> {
                OnDemandApp.instance.isOnboardingComplete = true
                fragment.activity?.finish()
            }

            1 -> {
                val presenter = fragment.presenter
                presenter.segmentHelper?.trackEvent(AnalyticsEvent.LoginStart)
                // The same event is tracked a second time with useV2 set.
                presenter.segmentHelper?.trackEvent(AnalyticsEvent.LoginStart, useV2 = true)
                presenter.controller?.showLoadingIndicator()
                // If registrationInfo is null, no login request is sent. Email and password must
                // be non-null here, since !! throws otherwise.
                presenter.registrationInfo?.let {
                    ServiceProvider2
                        .getBroker()
                        .login(it.email!!, it.password!!)
                        .observeOn(SchedulerProvider.mainThread())
                        .subscribe(LoginResultObserver(presenter))
                }
            }

            else -> {
                val presenter = fragment.presenter
                presenter.segmentHelper?.trackEvent(AnalyticsEvent.ResendVerificationEmail)
                presenter.segmentHelper?.trackEvent(AnalyticsEvent.ResendVerificationEmail, useV2 = true)
                presenter.controller?.showLoadingIndicator()
                // Without a stored email no request is made, and RegistrationResultObserver never
                // runs.
                presenter
                    .registrationInfo
                    ?.email
                    ?.let {
                        ServiceProvider2
                            .getBroker()
                            .sendResetEmail(it)
                            .observeOn(SchedulerProvider.mainThread())
                            .subscribe(RegistrationResultObserver(presenter))
                    }
            }
        }
    }
}
