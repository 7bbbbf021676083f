/*
 * Text span that restyles a TextPaint from either a font resource or a style resource, with an
 * optional underline choice and colour. Each constructor sets at most one of fontRes and styleRes.
 * Both the draw and the measure callbacks go through one paint update, so text is laid out with
 * the same font it is drawn with.
 */
package countdown.ui

import android.content.Context
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

import androidx.annotation.ColorInt
import androidx.annotation.FontRes
import androidx.annotation.StyleRes

import com.welveza.core4.extensions.applyStyle
import com.welveza.core4.extensions.setFont

class FontSpan : MetricAffectingSpan {
    /**
     * Because underlined has a default but comes before the required fontRes, a caller who wants
     * to leave out underlined must pass fontRes by name.
     */
    constructor(
        context: Context,
        underlined: Boolean? = null,
        @FontRes fontRes: Int
    ) {
        this.context = context
        this.underlined = underlined
        this.fontRes = fontRes
        this.styleRes = null
        this.color = null
    }

    constructor(
        context: Context,
        @StyleRes styleRes: Int,
        underlined: Boolean? = null
    ) {
        this.context = context
        this.underlined = underlined
        this.fontRes = null
        this.styleRes = styleRes
        this.color = null
    }

    constructor(
        context: Context,
        @StyleRes styleRes: Int,
        underlined: Boolean? = null,
        @ColorInt color: Int
    ) {
        this.context = context
        this.underlined = underlined
        this.fontRes = null
        this.styleRes = styleRes
        this.color = color
    }

    private val context: Context
    private val underlined: Boolean?

    @FontRes
    private val fontRes: Int?

    @StyleRes
    private val styleRes: Int?

    @ColorInt
    private val color: Int?

    override fun updateDrawState(textPaint: TextPaint) {
        applyPaint(textPaint)
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        applyPaint(textPaint)
    }

    private fun applyPaint(paint: TextPaint) {
        if (fontRes != null) {
            // A null underlined keeps the paint's current underline setting.
            paint.isUnderlineText = underlined ?: paint.isUnderlineText
            paint.setFont(context, fontRes)
        } else if (styleRes != null) {
            paint.applyStyle(context, defStyleRes = styleRes, underlineText = underlined)
        }

        // Colour is set after the font or style, so it overrides any colour they applied.
        color?.let { paint.color = it }
    }
}
