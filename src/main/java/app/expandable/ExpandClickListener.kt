/*
 * An underlined clickable span that, when tapped, calls expand on its text view with that view's
 * current isExpanded value.
 */
package app.expandable

import android.view.View
import nz.co.obretor.ondemand.support.widget.ExpandableTextView

class ExpandClickListener(
        val textView: ExpandableTextView) : UnderlinedFontSpan() {
    override fun onClick(widget: View) {
        textView.expand(textView.isExpanded)
    }
}
