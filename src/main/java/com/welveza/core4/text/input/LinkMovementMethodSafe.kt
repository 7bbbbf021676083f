/*
 * Link movement method that handles taps on clickable spans itself, including spans wrapped in
 * another CharacterStyle. Any ActivityNotFoundException thrown by a link click or by the base
 * class goes to a listener, whose answer becomes the touch result. The shared instance reports
 * such failures as unhandled.
 */
package com.welveza.core4.text.input

import android.content.ActivityNotFoundException
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

class LinkMovementMethodSafe(private val listener: MovementListener) : LinkMovementMethod() {

    companion object {
        val instance by lazy {
            LinkMovementMethodSafe(object : MovementListener {
                override fun onLinkMovementMethodNotSupported(e: ActivityNotFoundException): Boolean = false
            })
        }
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        try {
            val action = event.action

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                var x = event.x.toInt()
                var y = event.y.toInt()

                // Turns view coordinates into layout coordinates by removing padding and adding
                // scroll, then maps them to a character offset.
                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop

                x += widget.scrollX
                y += widget.scrollY

                val layout = widget.layout
                val line = layout.getLineForVertical(y)
                val off = layout.getOffsetForHorizontal(line, x.toFloat())

                val links = buffer.getSpans(off, off, CharacterStyle::class.java)
                var link: ClickableSpan? = null
                var linkSpan: CharacterStyle? = null
                for (span in links) {
                    // getUnderlying returns the wrapped style for wrappers made by
                    // CharacterStyle.wrap, so wrapped links are found too; the first match wins.
                    if(span.underlying is ClickableSpan){
                        link = span.underlying as ClickableSpan
                        linkSpan = span
                        break
                    }
                }

                if (link != null) {
                    if (action == MotionEvent.ACTION_UP) {
                        link.onClick(widget)
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // The selection uses the outer span's range, which the buffer holds; the
                        // underlying link span may not be attached to the buffer itself.
                        Selection.setSelection(buffer, buffer.getSpanStart(linkSpan), buffer.getSpanEnd(linkSpan))
                    }
                    return true
                } else {
                    // Touches that miss a link clear any highlighted selection before the default
                    // handling runs.
                    Selection.removeSelection(buffer)
                }
            }

            return super.onTouchEvent(widget, buffer, event)
        } catch (e: ActivityNotFoundException) {
            return listener.onLinkMovementMethodNotSupported(e)
        }
    }

    interface MovementListener {
        fun onLinkMovementMethodNotSupported(e: ActivityNotFoundException): Boolean
    }
}
