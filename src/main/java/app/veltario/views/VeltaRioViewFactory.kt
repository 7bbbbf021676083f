/*
 * Base factory for belt item containers. It builds a vertical LinearLayout, stamps it with the
 * shared viewId, sizes it by device type and orientation, adds it to the Anko context and returns
 * it. Subclasses override createView to choose other sizes but keep the same viewId.
 */
package app.veltario.views

import android.view.View
import android.widget.LinearLayout
import dordavia.DordaViaSizes
import nz.co.obretor.ondemand.OnDemandApp
import org.jetbrains.anko.`$$Anko$Factories$CustomViews`
import org.jetbrains.anko.Orientation
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.internals.AnkoInternals

open class VeltaRioViewFactory {
    open fun createView(ui: AnkoContext<*>) : LinearLayout {
        val contentLayout = `$$Anko$Factories$CustomViews`.VERTICAL_LAYOUT_FACTORY(AnkoInternals.getContext(ui)).apply {
            id = viewId
            clipChildren = false

            if (OnDemandApp.instance.isTablet) {
                // On tablets, either fixed sizes or iPad navigation selects the small size, and
                // anything else gets the large size.
                if (DordaViaSizes.fixedSizes || OnDemandApp.instance.useIPadNavigation()) {
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthSmall, DordaViaSizes.heightSmall)
                } else {
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthLarge, DordaViaSizes.heightLarge)
                }
            } else {
                // On phones, landscape gets the small size and portrait gets the large size. If
                // neither check matches, no layout params are set.
                if (AnkoInternals.testConfiguration(ui.ctx, orientation = Orientation.LANDSCAPE)) {
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthSmall, DordaViaSizes.heightSmall)
                }
                if (AnkoInternals.testConfiguration(ui.ctx, orientation = Orientation.PORTRAIT)) {
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthLarge, DordaViaSizes.heightLarge)
                }
            }
        }
        // The container is added to ui before it is returned.
        AnkoInternals.addView(ui, contentLayout)
        return contentLayout
    }

    companion object {
        /**
         * Generated once per process and shared by every subclass and by VeltaRioViewHolder, so
         * all belt item layouts carry this same id.
         */
        val viewId = View.generateViewId()
    }
}
