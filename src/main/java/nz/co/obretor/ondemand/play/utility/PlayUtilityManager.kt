package nz.co.obretor.ondemand.play.utility

import nz.co.obretor.ondemand.common.service.ServiceProvider2

/**
 * Keeps the content caches in step with the session: warmed up when a profile is set, dropped when
 * the session ends.
 */
class PlayUtilityManager private constructor() {

    /**
     * Loads the menu into the content cache in the background; a failure leaves it to load on
     * first use.
     */
    fun warmUp() {
        ServiceProvider2.getContentServiceBroker().getMenuItems(true).subscribe({}, {})
    }

    fun invalidate() {
        ServiceProvider2.getContentServiceBroker().clearCache()
    }

    companion object {
        private val instance = PlayUtilityManager()

        @JvmStatic
        fun getInstance(): PlayUtilityManager = instance
    }
}
