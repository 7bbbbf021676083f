package nz.co.obretor.ondemand.push

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * The state of the app's notifications on this device.
 */
object NotificationsHelper {

    @JvmStatic
    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * The system screen of this app's notification settings.
     */
    @JvmStatic
    fun createSettingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)

    /** Keeps the server's copy of this device's push registration up to date. */
    @JvmStatic
    val tokenManager = TokenManager()

    class TokenManager {
        /**
         * Registers the device's push token again (with the profile's push setting), then runs
         * [callback] when given.
         */
        fun refreshDeviceToken(callback: Runnable?) {
            PushManager.getInstance().checkCredentials()
            callback?.run()
        }
    }
}
