/*
 * Handles the profile fetch result: success stores the profile in the session and sends an
 * unverified user to the grace-period-ended login screen, and failure posts a retry alert.
 */
package app.home

import appversion.AlertMessage
import callbacks.ResultCallback
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.play.model.Profile
import nz.co.obretor.ondemand.phone.android.R

class ProfileCallback : ResultCallback() {
    override fun onSuccess(o: Any?) {
        val profile = o as Profile
        OnDemandApp.instance.session().setProfile(profile)
        // A null userDetails or status also counts as unverified.
        if (profile.userDetails?.status != "verified") {
            OnDemandApp.postEvent(NavigateEvent.createFrom(NavigateEvent.Screen.LOGIN_GRACE_PERIOD_ENDED))
        }
    }

    override fun onError(error: Throwable) {
        val event = AlertMessage(R.id.alert_button_retry_profile)
        OnDemandApp.postEvent(event)
    }
}
