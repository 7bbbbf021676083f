/*
 * Image span that centers its drawable vertically in the line box instead of sitting it on the
 * baseline, with optional tinting and horizontal padding. getSize widens the span by both
 * paddings, but draw shifts the image right by paddingLeft only, so paddingRight stays as empty
 * space after the image.
 */
package com.welveza.core4.text.span

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.style.ImageSpan
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

class VerticalCentredImageSpan : ImageSpan {
    var verticalOffset = 0f
    var tint = false
    var paddingLeft = 0
    var paddingRight = 0

    constructor(context: Context, bitmap: Bitmap) : super(context, bitmap)
    constructor(drawable: Drawable) : super(drawable)
    constructor(drawable: Drawable, source: String) : super(drawable, source)
    constructor(context: Context, uri: Uri) : super(context, uri)
    /**
     * The non-null assertion throws when the resource gives no drawable.
     */
    constructor(context: Context, resourceId: Int) : super(AppCompatResources.getDrawable(context, resourceId)!!)

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // The save and restore pair keeps the translation from affecting later drawing on the same
        // canvas.
        canvas.save()
        // The tint takes the text paint's color, so the icon matches the color of the text around
        // it.
        if (tint) {
            DrawableCompat.setTint(drawable, paint.color)
        }
        val b = drawable
        // This is the line top plus half the gap between the line box and the drawable, plus
        // verticalOffset. For example, a 40px line and a 24px drawable give 8 below the line top.
        val transY = top + (bottom - top - b.bounds.height()) / 2f + verticalOffset
        canvas.translate(x + paddingLeft, transY)
        b.draw(canvas)
        canvas.restore()
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        return super.getSize(paint, text, start, end, fm) + paddingLeft + paddingRight
    }
}
