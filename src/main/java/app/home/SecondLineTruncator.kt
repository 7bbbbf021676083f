/*
 * After the first layout, shortens the details text so it ends with an ellipsis where the view's
 * second line ends.
 */
package app.home

import android.view.View
import android.widget.TextView

class SecondLineTruncator(val textView: TextView, val text: String, val holder: SportsVideoCard) : View.OnLayoutChangeListener {
    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        view.removeOnLayoutChangeListener(this)
        val layout = textView.layout

        if (layout != null) {
            val lineCount = layout.lineCount

            if (lineCount > 1) {
                // getLineEnd(1) is the offset where the second line ends; for example, 80 of 120
                // characters gives the first 77 plus three dots.
                val index = textView.layout.getLineEnd(1)

                if (index != text.length && index > 3) {
                    val shortTitle = text.substring(0, index - 3)
                    val truncated = "$shortTitle..."
                    holder.detailsView?.text = truncated
                }
            }
        }
    }
}
