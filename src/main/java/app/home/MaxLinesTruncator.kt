/*
 * Once the text view is laid out, cuts the text at the end of its last allowed line and puts it
 * into the card's title view with an ellipsis.
 */
package app.home

import android.view.View
import android.widget.TextView

class MaxLinesTruncator(val textView: TextView, val text: String, val holder: SportsVideoCard) : View.OnLayoutChangeListener {
    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Removed first, so the truncation runs only on the first layout change.
        view.removeOnLayoutChangeListener(this)
        val layout = textView.layout
        if (layout != null) {
            val lineCount = layout.lineCount
            if (lineCount > 1 && textView.maxLines in 1..lineCount) {
                val index = textView.layout.getLineEnd(textView.maxLines - 1)
                // For example, if the last allowed line ends at 40 of 60 characters, the title
                // becomes the first 37 characters plus three dots.
                if (index != text.length && index > 3) {
                    val shortTitle = text.substring(0, index - 3)
                    val truncated = "$shortTitle..."
                    holder.titleView?.text = truncated
                }
            }
        }
    }
}
