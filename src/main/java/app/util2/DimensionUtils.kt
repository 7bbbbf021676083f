/*
 * Converts dp to pixels using the display density, and holds two shared mutable DimensionHolder
 * slots that start as null.
 */
package app.util2

import android.content.Context
import android.util.TypedValue
import androidx.annotation.Dimension

object DimensionUtils {
    var cachedSizeA: DimensionHolder? = null
    var cachedSizeB: DimensionHolder? = null

    fun dipToPx(context: Context, @Dimension(unit = Dimension.DP) dip: Int): Float {
        val resources = context.resources
        // For example, 10 dp on a density 2.0 display gives 20.0 px; the result is a Float and is
        // not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip.toFloat(),
                resources.displayMetrics)
    }

    class DimensionHolder {
        @Dimension
        var value: Int = 0
    }
}
