/*
 * Draws a span's text over a filled, rounded rectangle that reaches horizontalPadding past the
 * text on each side. getSize reports that padded width so the layout reserves room for it. The
 * colour, radius and padding are read from resources once, at construction.
 */
package countdown.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import math.FloatMath

class RoundedBackgroundSpan constructor(context: Context, @ColorRes resourceColour: Int,
                                        @DimenRes cornerRadiusId: Int, @DimenRes horizontalPaddingId: Int) : ReplacementSpan() {

    private val backgroundColor = context.resources.getColor(resourceColour)
    private val cornerRadius: Float
    private val horizontalPadding: Float

    init {
        this.cornerRadius = context.resources.getDimensionPixelSize(cornerRadiusId).toFloat()
        this.horizontalPadding = context.resources.getDimensionPixelSize(horizontalPaddingId).toFloat()

    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val backgroundStartX = x
        val backgroundEndX = backgroundStartX + paint.measureText(text, start, end) + 2 * horizontalPadding

        // The rectangle spans the full line height, from top to bottom.
        val background = RectF(backgroundStartX, top.toFloat(), backgroundEndX, bottom.toFloat())

        val textOffsetX = backgroundStartX + horizontalPadding

        // The paint is shared with the surrounding text, so its colour is restored before the text
        // is drawn and is left unchanged afterwards.
        val initialColor = paint.color
        paint.color = backgroundColor
        canvas.drawRoundRect(background, cornerRadius, cornerRadius, paint)
        paint.color = initialColor
        canvas.drawText(text, start, end, textOffsetX, y.toFloat(), paint)
    }

    /**
     * fmi is left untouched, so this span does not change the line's font metrics.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fmi: Paint.FontMetricsInt?): Int {
        return FloatMath.roundToInt(paint.measureText(text, start, end)) + 2 * FloatMath.roundToInt(horizontalPadding)
    }
}
