package screen

import android.view.Window
import androidx.core.view.WindowCompat

/**
 * Window helpers of the page screens.
 */
object WindowUtil {
    /**
     * Lets the content draw under the status and navigation bars.
     */
    @JvmStatic
    fun applyEdgeToEdge(window: Window) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }
}
