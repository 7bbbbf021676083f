package dordavia

import nz.co.obretor.ondemand.OnDemandApp

/**
 * Tile grid sizes by device: how many columns a grid of show tiles has.
 */
object DordaViaSizes {
    /** Columns of a show grid on a phone. */
    const val phoneColumns = 3

    /** Columns of a show grid on a tablet (or a phone's wide grid). */
    const val tabletColumns = 4

    /** A tablet lays grids out with the tablet column count. */
    val useTabletLayout: Boolean
        get() = OnDemandApp.instance.isTablet

    /** A tablet in landscape shows the wide grid. */
    val useWideGrid: Boolean
        get() = OnDemandApp.instance.isTablet && OnDemandApp.instance.isLandscape()

    val columnCount: Int
        get() = if (useTabletLayout) tabletColumns else phoneColumns

    val wideColumnCount: Int
        get() = if (OnDemandApp.instance.isTablet) tabletColumns + 2 else phoneColumns
}
