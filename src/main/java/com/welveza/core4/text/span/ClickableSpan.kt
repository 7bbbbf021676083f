/*
 * Wraps a click callback as a text span, running it only when the shared Debounce check allows the
 * click, and lets the caller turn off the link underline.
 */
package com.welveza.core4.text.span

import android.text.TextPaint
import android.view.View
import com.welveza.core4.util.Debounce

class ClickableSpan(
    private val underline: Boolean = true,
    private val onClick: () -> Unit
) : android.text.style.ClickableSpan() {
    override fun onClick(widget: View) {
        if (Debounce.debounceOnClick()) {
            onClick.invoke()
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = underline
    }
}
