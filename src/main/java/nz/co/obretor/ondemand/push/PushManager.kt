package nz.co.obretor.ondemand.push

import com.google.firebase.messaging.FirebaseMessaging

/**
 * Keeps the push registration in step with the session's profile.
 */
class PushManager private constructor() {

    /**
     * Fetches the device's push token and registers it for the current profile.
     */
    fun checkCredentials() {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            DeviceTokenRegistry.get().register(token)
        }
    }

    companion object {
        private val instance = PushManager()

        @JvmStatic
        fun getInstance(): PushManager = instance
    }
}
