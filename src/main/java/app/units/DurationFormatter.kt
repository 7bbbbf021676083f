package app.units

import android.content.Context
import android.util.TypedValue

/**
 * Pixel sizes for the onboarding show grids.
 */
object DurationFormatter {

    /** The horizontal padding of a grid tile on each side (tiles sit 8dp apart). */
    fun getPaddingPx(context: Context): Int = dpToPx(context, 4)

    /** Density-independent pixels in whole pixels, rounded. */
    fun dpToPx(context: Context, dp: Int): Int =
        Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics))
}
