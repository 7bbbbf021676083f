/*
 * A clickable, link-styled span whose tap does nothing at all.
 */
package dialogs

import android.text.style.ClickableSpan
import android.view.View

class NoOpLinkSpan : ClickableSpan() {

    override fun onClick(widget: View) {
        // no-op
    }
}
