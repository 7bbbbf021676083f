package nz.co.obretor.ondemand.play.service

import io.reactivex.Completable
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.service.ServiceProvider2

/**
 * The device's registration with the consumer service.
 */
class DeviceRegistrationService private constructor() {

    /**
     * Tells the service that this device, with its push token, no longer takes pushes for the
     * account. Completes at once when there is no session to log out.
     */
    fun logout(pushToken: String?): Completable {
        val accessToken = OnDemandApp.instance.token ?: return Completable.complete()
        return ServiceProvider2.getBroker().createEndPoint(accessToken, pushToken, false)
    }

    companion object {
        private val instance = DeviceRegistrationService()

        @JvmStatic
        fun getInstance(): DeviceRegistrationService = instance
    }
}
