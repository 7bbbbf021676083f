/*
 * Restyles a text range with either a font resource or a text appearance style, depending on which
 * constructor built the span. The same paint changes run for both measuring and drawing, so the
 * laid-out width matches the drawn glyphs.
 */
package com.welveza.core4.text.span

import android.content.Context
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import androidx.annotation.FontRes
import androidx.annotation.StyleRes
import com.welveza.core4.extensions.applyStyle
import com.welveza.core4.extensions.setFont

class CustomFontSpan : MetricAffectingSpan {
    private val context: Context
    private val underlineText: Boolean?
    @FontRes
    private val fontResId: Int?
    @StyleRes
    private val styleResId: Int?

    constructor(context: Context, underlineText: Boolean? = null, @FontRes fontResId: Int) {
        this.context = context
        this.underlineText = underlineText
        this.fontResId = fontResId
        styleResId = null
    }

    constructor(context: Context, @StyleRes styleResId: Int, underlineText: Boolean? = null) {
        this.context = context
        this.underlineText = underlineText
        this.fontResId = null
        this.styleResId = styleResId
    }

    /**
     * Each constructor sets one of fontResId and styleResId and leaves the other null, so exactly
     * one is non-null and the non-null assertion on styleResId cannot fail here. A null
     * underlineText keeps the paint's current underline setting.
     */
    private fun apply(paint: TextPaint) {
        if (fontResId != null) {
            paint.isUnderlineText = underlineText ?: paint.isUnderlineText
            paint.setFont(context, fontResId)
        } else {
            paint.applyStyle(context, defStyleRes = styleResId!!, underlineText = underlineText)
        }
    }

    override fun updateDrawState(textPaint: TextPaint) {
        apply(textPaint)
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        apply(textPaint)
    }
}
