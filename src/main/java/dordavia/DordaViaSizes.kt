package dordavia

import android.content.res.Resources
import nz.co.obretor.ondemand.OnDemandApp
import kotlin.math.roundToInt

/**
 * The sizes of content tiles in pixels (16:9 tiles in belts, circular category tiles) and the
 * column counts of tile grids, for phones and tablets.
 */
object DordaViaSizes {
    private fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density).roundToInt()

    private fun height(width: Int): Int = width * 9 / 16

    /** Tablets with fixed sizes always use the small tile. */
    const val fixedSizes = false

    val useTabletLayout: Boolean
        get() = OnDemandApp.instance.isTablet

    const val useWideGrid = false

    val widthNarrow get() = dp(112)
    val widthSmall get() = dp(144)
    val heightSmall get() = height(widthSmall)
    val widthMedium get() = dp(176)
    val heightMedium get() = height(widthMedium)
    val widthLarge get() = dp(208)
    val heightLarge get() = height(widthLarge)
    val widthXLarge get() = dp(288)
    val heightXLarge get() = height(widthXLarge)
    val widthWide get() = dp(256)

    val circularCategoryWidth get() = dp(96)
    val circularCategoryWidthLarge get() = dp(128)

    const val SPAN_MOBILE = 2
    const val SPAN_TABLET = 4
    const val phoneGridColumns = 2
    const val tabletGridColumns = 4
    const val phoneColumns = 3
    const val tabletColumns = 5
    const val columnCount = 4
    const val wideColumnCount = 3
}
