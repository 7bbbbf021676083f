package android.support.v4.media.session

import android.view.Window
import androidx.core.view.WindowInsetsControllerCompat

/**
 * The app's own window helper that show pages call through this name (not the support library):
 * light status bar icons over the page's dark hero.
 */
object b_2 {
    @JvmStatic
    fun n(window: Window) {
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
    }
}
