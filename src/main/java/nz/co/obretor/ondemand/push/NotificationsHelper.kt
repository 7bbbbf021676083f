package nz.co.obretor.ondemand.push

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * The state of the app's notifications on this device.
 */
object NotificationsHelper {

    @JvmStatic
    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()
}
