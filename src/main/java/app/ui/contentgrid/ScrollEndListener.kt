/*
 * Runs the callback on every scroll event RecyclerView reports, ignoring both deltas.
 */
package app.ui.contentgrid

import androidx.recyclerview.widget.RecyclerView

class ScrollEndListener(private val callback: () -> Unit) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        callback()
    }
}
