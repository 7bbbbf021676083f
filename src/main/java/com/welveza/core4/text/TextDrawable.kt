/*
 * Draws a single line of text centred inside its bounds minus an optional padding. Changing the
 * text marks the measured glyph box stale, and the box is re-measured lazily on the next draw or
 * intrinsic-size query. Bounds and padding changes both go through updateBounds, which recomputes
 * the padded rectangle that draw centres on.
 */
package com.welveza.core4.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import com.welveza.core4.extensions.applyStyle

class TextDrawable: Drawable {

    constructor(paint: Paint, text: String?=null){
        textPaint = TextPaint(paint)
        textPaint.textAlign = Paint.Align.CENTER
        this.text = text
    }

    constructor(context: Context,
                attrs: AttributeSet?=null,
                @AttrRes defStyleAttr: Int = 0,
                @StyleRes defStyleRes: Int = 0,
                text: String?=null
    ) {
        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.applyStyle(context, attrs, defStyleAttr, defStyleRes)
        // Set after applyStyle, so any alignment set by the style is replaced with the centring
        // that draw's x coordinate relies on.
        textPaint.textAlign = Paint.Align.CENTER
        this.text = text
    }


    var text: String? = null
        set(value) {
            // Assigning equal text is ignored, so it causes no re-measure or redraw.
            if(field != value) {
                field = value
                textBoundsDirty = true
                invalidateSelf()
            }
        }

    private val textPaint: TextPaint
    private var textBoundsDirty = true
    private val textBounds = Rect()
    private fun calculateTextBoundsIfNeeded(): Rect {
        if(textBoundsDirty) {
            // The box is relative to the baseline; null text empties it, giving zero text width
            // and height.
            text?.apply { textPaint.getTextBounds(this, 0, length, textBounds) } ?: textBounds.setEmpty()
            textBoundsDirty = false
        }
        return textBounds
    }


    private val padding = Rect()
    private val boundsWithPadding = Rect()
    private fun updateBounds(invalidate: Boolean){
        boundsWithPadding.set(bounds)
        boundsWithPadding.left += padding.left
        boundsWithPadding.right -= padding.right
        boundsWithPadding.top += padding.top
        boundsWithPadding.bottom -= padding.bottom
        // If the padding exceeds the bounds, the full bounds are used instead; for example, width
        // 10 with left plus right padding of 12 gives -2.
        if(boundsWithPadding.height() < 0 || boundsWithPadding.width() < 0) {
            boundsWithPadding.set(bounds)
        }
        if(invalidate) invalidateSelf()
    }


    override fun draw(canvas: Canvas) {
        calculateTextBoundsIfNeeded()
        // The baseline y is the padded centre minus the glyph box centre. A box from top -20 to
        // bottom 0 has centre -10, so the baseline sits 10 px below the centre and the glyphs end
        // up vertically centred.
        text?.apply { canvas.drawText(this, boundsWithPadding.exactCenterX(), boundsWithPadding.exactCenterY() - textBounds.exactCenterY(), textPaint) }
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    override fun getPadding(padding: Rect): Boolean {
        padding.set(this.padding)
        // Reports padding even when all sides are zero.
        return true
    }
    override fun getIntrinsicHeight() = calculateTextBoundsIfNeeded().height() + padding.height()
    override fun getIntrinsicWidth() = calculateTextBoundsIfNeeded().width() + padding.width()

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        updateBounds(false)
    }
    
    override fun setAlpha(alpha: Int) { if (textPaint.alpha != alpha) { textPaint.alpha = alpha; invalidateSelf() } }
    override fun setColorFilter(filter: ColorFilter?) { textPaint.colorFilter = filter; invalidateSelf() }
    fun setPadding(padding: Rect) {
        this.padding.set(padding)
        updateBounds(true)
    }
    /**
     * The defaults keep each unnamed side's current value, so setPadding(top = 4) changes only the
     * top.
     */
    fun setPadding(left: Int=padding.left, top: Int=padding.top, right: Int=padding.right, bottom: Int=padding.bottom){
        padding.left = left
        padding.right = right
        padding.top = top
        padding.bottom = bottom
        updateBounds(true)
    }

}
