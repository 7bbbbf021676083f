/*
 * Receives the loaded consumer profiles, stores them in the session and refreshes the activity's
 * grid. On either outcome it dismisses the loading screen only when the caller showed one.
 */
package app.profiles

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.play.ui.profiles.ProfilesActivity
import observers.SingleObserverBase

class ProfilesLoadCallback(
        val activity: ProfilesActivity,
        val loadingShown: Boolean
) : SingleObserverBase<List<ConsumerProfile>>() {
    override fun onSuccess(result: List<ConsumerProfile>) {
        OnDemandApp.instance.session().setConsumerProfiles(result)
        // The span count is updated before the adapter is notified, since the item count the
        // adapter reports has just changed.
        activity.gridLayoutManager.spanCount = ProfilesActivity.spanCount()
        activity.profilesAdapter.notifyDataSetChanged()
        if (loadingShown) activity.dismissLoadingScreen()
    }

    override fun onError(error: Throwable) {
        // An error leaves the stored profiles and the list unchanged.
        if (loadingShown) activity.dismissLoadingScreen()
    }
}
