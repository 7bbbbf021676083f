package nz.co.obretor.ondemand.ui.util

import android.app.Activity
import android.util.DisplayMetrics

/**
 * Sizes a 16:9 player to the screen: fullscreen takes the whole display (system bars hidden), otherwise the
 * app's window.
 */
object LayoutSizer {

    class LayoutDimensions(@JvmField val screenWidth: Int, @JvmField val screenHeight: Int, @JvmField val width: Int) {
        /** The player's height at [width]. */
        fun heightForWidth(width: Int): Int = width * 9 / 16
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun calculate(activity: Activity, fullscreen: Boolean): LayoutDimensions {
        val metrics = DisplayMetrics()
        val display = activity.windowManager.defaultDisplay
        if (fullscreen) display.getRealMetrics(metrics) else display.getMetrics(metrics)
        return LayoutDimensions(metrics.widthPixels, metrics.heightPixels, metrics.widthPixels)
    }
}
