/*
 * Builds a vertical LinearLayout that wraps its content in both directions on every device, tags
 * it with the shared viewId, adds it to the Anko context and returns it.
 */
package app.veltario.views

import android.view.ViewGroup
import android.widget.LinearLayout
import org.jetbrains.anko.`$$Anko$Factories$CustomViews`
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.internals.AnkoInternals

class VeltaRioWrapViewFactory : VeltaRioViewFactory() {
    override fun createView(ui: AnkoContext<*>): LinearLayout {
        val contentLayout = `$$Anko$Factories$CustomViews`.VERTICAL_LAYOUT_FACTORY(AnkoInternals.getContext(ui)).apply {
            // Set unconditionally, so no tablet or orientation checks apply here, and clipChildren
            // keeps its default.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            id = viewId
        }
        AnkoInternals.addView(ui, contentLayout)
        return contentLayout
    }
}
