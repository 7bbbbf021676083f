package drm

import android.media.MediaDrm
import android.os.Bundle
import com.facebook.react.ReactActivity
import java.util.UUID

/**
 * Stand-in for the DRM ReactActivity of a library that MainActivity extends (not here): a
 * ReactActivity that, as it is created, checks whether the device supports the DRM scheme
 * [drmScheme].
 */
abstract class DrmReactActivity(val drmScheme: UUID) : ReactActivity() {

  /** Whether the device can play content under [drmScheme]; known from onCreate on. */
  var isDrmSupported: Boolean = false
    private set

  override fun onCreate(savedInstanceState: Bundle?) {
    isDrmSupported = try {
      MediaDrm.isCryptoSchemeSupported(drmScheme)
    } catch (e: Exception) {
      false
    }
    super.onCreate(savedInstanceState)
  }
}
