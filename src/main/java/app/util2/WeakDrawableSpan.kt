/*
 * An image span that vertically centres its drawable on the text line. draw and getSize share one
 * weak reference to the drawable, filled on first use. getSize reports the width and adjusts the
 * line's font metrics, and draw translates the canvas to centre the drawable between top and
 * bottom.
 */
package app.util2

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import java.lang.ref.WeakReference

class WeakDrawableSpan(drawable: Drawable) : ImageSpan(drawable) {
    private var drawableRef: WeakReference<Drawable>? = null

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // When the weak reference is empty or cleared, the span's drawable is fetched again and
        // cached anew.
        val drawable = drawableRef?.get() ?: drawable.also { drawableRef = WeakReference(it) }
        if (drawable != null) {
            canvas.save()
            // For example, top 0, bottom 40 and a 20 px drawable give transY 10; save and restore
            // keep the translation from affecting later drawing.
            val transY = (bottom + top) / 2 - drawable.bounds.height() / 2
            canvas.translate(x, transY.toFloat())
            drawable.draw(canvas)
            canvas.restore()
        }
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fontMetricsInt: Paint.FontMetricsInt?): Int {
        val drawable = drawableRef?.get() ?: drawable.also { drawableRef = WeakReference(it) }
        val rect = drawable?.bounds ?: return 0
        val fmPaint = paint.fontMetricsInt
        if (fontMetricsInt != null) {
            // Centres the drawable around half the paint's negative ascent: a 20 px drawable with
            // ascent -30 gives ascent -25 and descent max(0, -5) = 0.
            fontMetricsInt.ascent = -rect.height() / 2 + fmPaint.ascent / 2
            fontMetricsInt.descent = Math.max(0, rect.height() / 2 + fmPaint.ascent / 2)
            fontMetricsInt.top = fontMetricsInt.ascent
            fontMetricsInt.bottom = fontMetricsInt.descent
        }
        // The width is the bounds' right edge, which equals the drawable's width when its bounds
        // start at 0.
        return rect.right
    }
}
