/*
 * Passes only the new vertical offset to the callback on each scroll change, dropping the view and
 * the other offsets.
 */
package app.ui.contentgrid

import androidx.core.widget.NestedScrollView

class ScrollYChangeListener(private val callback: (scrollY: Int) -> Unit) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        callback(scrollY)
    }
}
