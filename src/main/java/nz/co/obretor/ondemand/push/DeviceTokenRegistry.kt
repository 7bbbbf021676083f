package nz.co.obretor.ondemand.push

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.service.ServiceProvider2

/**
 * The device's push token as registered with the consumer service for the signed-in profile.
 */
class DeviceTokenRegistry private constructor() {

    /**
     * Registers the token for the current profile, with push on as the profile allows, and keeps
     * it as the last synced token. Nothing is sent while signed out.
     */
    fun register(pushToken: String?) {
        val app = OnDemandApp.instance
        val session = app.session()
        val accessToken = app.token ?: return
        val pushEnabled = session.getCurrentConsumerProfile()?.allowedPushNotifications() ?: false
        ServiceProvider2.getBroker().createEndPoint(accessToken, pushToken, pushEnabled)
            .subscribe({ app.preferences.lastSyncedPush = pushToken }, {})
    }

    companion object {
        private val instance = DeviceTokenRegistry()

        @JvmStatic
        fun get(): DeviceTokenRegistry = instance

        /**
         * Forgets the synced token, so that the next profile registers it afresh.
         */
        @JvmStatic
        fun unregisterTokenForAllProfiles() {
            OnDemandApp.instance.preferences.lastSyncedPush = null
        }
    }
}
