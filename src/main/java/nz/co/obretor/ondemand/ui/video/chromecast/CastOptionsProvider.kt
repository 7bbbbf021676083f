package nz.co.obretor.ondemand.ui.video.chromecast

import android.content.Context
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions

/**
 * The cast framework's options for the app, named in the manifest: the receiver is the one set
 * on the debug screen ("KEY_DEBUG_CAST_ID" in the app's preferences, read at start), else the
 * Default Media Receiver; the expanded controller is [CastControllerActivity].
 */
class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        // A receiver id is hex; the placeholder that the debug screen starts from is none, and
        // leaves the Default Media Receiver.
        val receiverId = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
            .getString("KEY_DEBUG_CAST_ID", null)?.takeIf { it.matches(Regex("[0-9A-Fa-f]+")) }
            ?: CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID
        val mediaOptions = CastMediaOptions.Builder()
            .setExpandedControllerActivityClassName(CastControllerActivity::class.java.name)
            .build()
        return CastOptions.Builder()
            .setReceiverApplicationId(receiverId)
            .setCastMediaOptions(mediaOptions)
            .build()
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
