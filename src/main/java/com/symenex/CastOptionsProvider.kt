package com.symenex

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.player.views.ExpandedControlsActivity

/**
 * Provides Cast Options for the Google Cast SDK to initialize a shared CastContext instance.
 */
class CastOptionsProvider : OptionsProvider {
  private val tag = "CastOptionsProvider"

  // Default Google Cast receiver ID (Default Media receiver ID used when no custom app ID is provided)
  private val defaultReceiverId = "CC1AD845"

  override fun getCastOptions(context: Context): CastOptions {
    val buttonActions = arrayListOf(
      MediaIntentReceiver.ACTION_REWIND,
      MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
      MediaIntentReceiver.ACTION_FORWARD,
      MediaIntentReceiver.ACTION_STOP_CASTING,
    )
    // Indices into buttonActions: 1 and 3 put toggle playback and stop casting in the compact
    // notification view.
    val compatButtonActionsIndices = intArrayOf(1, 3)

    val notificationOptions = NotificationOptions.Builder()
      .setActions(buttonActions, compatButtonActionsIndices)
      .setTargetActivityClassName(ExpandedControlsActivity::class.java.name)
      .build()

    val castMediaOptions = CastMediaOptions.Builder()
      .setNotificationOptions(notificationOptions)
      .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name)
      .build()

    // Fall back to the default receiver if the app ID is no receiver ID (hex), as the placeholder
    // here is not
    val loadedReceiverId = "YOUR_RECEIVER_APP_ID".takeIf { it.matches(Regex("[0-9A-Fa-f]+")) }

    val receiverId = loadedReceiverId ?: defaultReceiverId

    // The Cast SDK builds its shared CastContext once from these options.
    return CastOptions.Builder()
      .setReceiverApplicationId(receiverId)
      .setCastMediaOptions(castMediaOptions)
      .build()
  }

  /**
   * Null means only the Cast session provider is used.
   */
  override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? {
    return null
  }
}
