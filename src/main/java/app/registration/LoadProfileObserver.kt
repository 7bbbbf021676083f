/*
 * Runs the last step of login once the profile has loaded. It stores the profile's id as the
 * current profile, then fetches consumer profiles and hands them to NavigateHomeObserver on the
 * main thread. Any error from the combined profile and toggle load is logged and reported through
 * presenter.showFailure.
 */
package app.registration

import android.util.Pair
import com.orhanobut.logger.Logger
import schedulers.SchedulerProvider
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.Profile
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import observers.SingleObserverBase

class LoadProfileObserver(private val presenter: ContentIoService) : SingleObserverBase<Pair<Profile, Any>>() {

    override fun onError(e: Throwable) {
        Logger.e(LoadProfileObserver::class.java.simpleName, e, "Login failed in loadProfile")
        presenter.showFailure()
    }

    override fun onSuccess(t: Pair<Profile, Any>) {
        OnDemandApp.instance.preferences.currentProfileId = t.first.id
        ServiceProvider2.getBroker()
            .getConsumerProfiles()
            .observeOn(SchedulerProvider.mainThread())
            .subscribe(NavigateHomeObserver())
    }
}
