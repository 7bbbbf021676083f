package app.veltario.views

import android.view.ViewGroup
import android.widget.LinearLayout
import org.jetbrains.anko.`$$Anko$Factories$CustomViews`
import viewdsl.ViewBuilderContext
import viewhelpers.ContextHelpers

class VeltaRioWrapViewFactory : VeltaRioViewFactory() {
    /**
     * Wraps content on both axes and, unlike the other factories, leaves clipChildren alone and
     * ignores the device type.
     */
    override fun createView(ui: ViewBuilderContext): LinearLayout {
        val contentLayout = `$$Anko$Factories$CustomViews`.VERTICAL_LAYOUT_FACTORY(ContextHelpers.getContext(ui)).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            id = viewId
        }
        ContextHelpers.addView(ui, contentLayout)
        return contentLayout
    }
}
