/*
 * Ends login by navigating home in both outcomes. On success it saves the profile list to the
 * session and posts a HOME event flagged key.login. On error it posts HOME without the flag and
 * without saving profiles.
 */
package app.registration

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.Profile
import observers.SingleObserverBase

class NavigateHomeObserver : SingleObserverBase<List<Profile>>() {
    override fun onSuccess(profiles: List<Profile>) {
        OnDemandApp.instance.session().setConsumerProfiles(profiles)
        val event = NavigateEvent.createFrom(NavigateEvent.Screen.HOME)
        event.extras.putBoolean("key.login", true)
        OnDemandApp.postEvent(event)
    }

    override fun onError(e: Throwable) {
        OnDemandApp.postEvent(NavigateEvent.createFrom(NavigateEvent.Screen.HOME))
    }
}
