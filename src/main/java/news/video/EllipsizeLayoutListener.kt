/*
 * Cuts a text view's text back once, after its first layout, so the last allowed line ends in
 * three dots when the laid-out text runs past the view's line limit.
 */
package news.video

import android.view.View
import android.widget.TextView
import nz.co.obretor.ondemand.ui.news.NewsController

class EllipsizeLayoutListener(
    val textView: TextView,
    val text: String,
    val controller: NewsController
) : View.OnLayoutChangeListener
{
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    )
    {
        // Removing itself first means this runs on one layout only, even when it returns early.
        view.removeOnLayoutChangeListener(this)

        val layout = textView.layout
        if (layout != null && layout.lineCount > 1 && textView.maxLines in 1..layout.lineCount)
        {
            val index = textView.layout.getLineEnd(textView.maxLines - 1)
            // Nothing is cut when the limit already ends at the text's end or too few characters
            // fit.
            if (index == text.length || index <= 3)
            {
                return
            }

            val headline = (text.substring(0, index - 3) + "...")
            controller.textView?.text = headline
        }
    }
}
