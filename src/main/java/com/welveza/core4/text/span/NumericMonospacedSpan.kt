/*
 * Draws text so that every digit takes the width of the widest digit in the current paint, which
 * keeps columns of numbers aligned; other characters keep their own widths. getSize reserves that
 * width and draw lays out the same cells, and both measure the ten digits again on each call. An
 * empty range draws nothing and has size 0.
 */
package com.welveza.core4.text.span

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import com.welveza.core4.extensions.ceil

class NumericMonospacedSpan : ReplacementSpan() {
    private fun getCharacterWidths(paint: Paint, text: CharSequence, start: Int = 0, end: Int = text.length): FloatArray {
        return FloatArray(end - start).also { paint.getTextWidths(text, start, end, it) }
    }

    private fun getMaxNumberCharWidth(paint: Paint): Int {
        return getCharacterWidths(paint, NUMBERS).maxOrNull()?.ceil() ?: 0
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val charWidths = getCharacterWidths(paint, text, start, end)
        val maxWidth = getMaxNumberCharWidth(paint) / 2f
        var currentX = x
        val startY = y.toFloat()

        // Center alignment is set only for this loop and put back afterwards, because the paint
        // belongs to the layout that passes it in.
        val textAlignBackup = paint.textAlign
        paint.textAlign = Paint.Align.CENTER
        charWidths.forEachIndexed { index, width ->
            val i = start + index
            val c = text[i]
            // Each character is centered in its own cell: the pen moves half a cell, draws, then
            // moves the other half. For example, if the widest digit is 10 px, "1" is centered 5
            // px in and the next character starts 10 px from x.
            val offset = if (c in NUMERIC_RANGE) maxWidth else width / 2f
            currentX += offset
            canvas.drawText(text, i, i + 1, currentX, startY, paint)
            currentX += offset
        }
        paint.textAlign = textAlignBackup
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        fm?.also { paint.getFontMetricsInt(it) }
        val maxWidth = getMaxNumberCharWidth(paint)
        val charWidths = getCharacterWidths(paint, text, start, end)

        return charWidths.mapIndexed { index, width ->
            val char = text[start + index]
            when {
                char in NUMERIC_RANGE -> maxWidth
                else -> width.ceil()
            }
        }.sum().toFloat().ceil()
    }

    companion object {
        private val NUMERIC_RANGE = '0'..'9'
        private const val NUMBERS = "0123456789"
    }
}
