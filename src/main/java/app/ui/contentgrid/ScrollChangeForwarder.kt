/*
 * Adapts a Kotlin function to NestedScrollView's scroll listener, passing the view and its new and
 * old scroll offsets through unchanged on every change.
 */
package app.ui.contentgrid

import androidx.core.widget.NestedScrollView

class ScrollChangeForwarder(private val callback: (v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) -> Unit
) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        callback(v, scrollX, scrollY, oldScrollX, oldScrollY)
    }
}
