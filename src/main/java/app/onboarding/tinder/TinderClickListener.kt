/*
 * Handles the two onboarding buttons, chosen by action. Action 0 (the logo) marks onboarding
 * complete and closes the activity, while any other value continues. With a newsletter sign-up,
 * continuing passes the selections to the presenter and tracks OnboardingDeclined when nothing is
 * selected or OnboardingSuccess otherwise. Without one, the user moves to MarketingOptinFragment
 * carrying the registration info and selections.
 */
package app.onboarding.tinder

import android.view.View
import androidx.core.os.bundleOf
import com.bluelinelabs.conductor.RouterTransaction
import marketing.optin.MarketingOptinFragment
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent

class TinderClickListener(private val fragment: TinderFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val presenter = fragment.presenter
        when (action) {
            0 -> {
                OnDemandApp.instance.isOnboardingComplete = true
                fragment.activity?.finish()
            }
            else -> {
                if (presenter.registrationInfo?.signUpToNewsletter == true) {
                    // toList passes a snapshot, so later changes to selectedItems do not alter
                    // what the presenter receives.
                    presenter.updateSelectedItems(presenter.selectedItems.toList(), false)
                    presenter.segmentHelper.trackEvent(
                            if (presenter.selectedItems.isEmpty()) {
                                AnalyticsEvent.OnboardingDeclined
                            } else {
                                AnalyticsEvent.OnboardingSuccess
                            }
                    )
                    // The same event is sent a second time with useV2 = true; this branch itself
                    // does not change screens.
                    presenter.segmentHelper.trackEvent(
                            if (presenter.selectedItems.isEmpty()) {
                                AnalyticsEvent.OnboardingDeclined
                            } else {
                                AnalyticsEvent.OnboardingSuccess
                            },
                            useV2 = true
                    )
                } else {

                    val data = bundleOf(
                            "extra_user_dto" to presenter.registrationInfo,
                            "selectedItems" to presenter.selectedItems
                    )

                    val marketingOptinFragment = MarketingOptinFragment(data)


                    // Replaces this screen, so back from the opt-in screen does not return to the
                    // show grid.
                    presenter.loadingIndicator?.router?.replaceTopController(RouterTransaction.with(marketingOptinFragment))
                }
            }
        }
    }
}
