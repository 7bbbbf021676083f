/*
 * A clickable span whose paint is left unchanged, so no underline or link color is applied. A tap
 * is forwarded to the text view's clickListener, if one is set, passing the view itself.
 */
package app.expandable

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import nz.co.obretor.ondemand.support.widget.ExpandableTextView

class ExpandableLinkSpan(val textView: ExpandableTextView) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        //No underlining
    }

    override fun onClick(widget: View) {
        textView.clickListener?.onClick(textView)
    }
}
