/*
 * Wraps another Drawable and draws it shifted inside the canvas by Android Gravity flags plus a
 * pixel offset, forwarding nearly every other Drawable call (alpha, state, tint, bounds, hotspot,
 * theme) to the wrapped drawable. On construction it takes over the wrapped drawable's callback so
 * its invalidate and schedule requests are re-sent through this wrapper's own callback. The shift
 * is worked out from the canvas size and the wrapped drawable's intrinsic size, not from bounds,
 * and is cached in fields. draw refreshes the cache when the canvas size changes, and setGravity
 * and setGravityOffset refresh it at once.
 */
package com.welveza.core4.graphics

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Region
import android.graphics.drawable.Drawable
import android.view.Gravity

class DrawableGravityWrapper constructor(val drawable: Drawable, private var gravity:Int = 0, private var gravityOffset:Int = 0): Drawable() {

    /**
     * Translation applied in draw, relative to where the wrapped drawable would be drawn
     * unshifted; recomputed by updateOffsets.
     */
    private var offsetTop = 0f
    private var offsetLeft = 0f
    /**
     * Canvas size seen at the last draw, 0 before the first draw; used both as the cache key and
     * as the size updateOffsets works from.
     */
    private var canvasHeight = 0
    private var canvasWidth = 0

    override fun getChangingConfigurations(): Int {
        return drawable.changingConfigurations
    }

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    @TargetApi(19)
    override fun getAlpha(): Int {
        return drawable.alpha
    }

    override fun getOpacity(): Int {
        return drawable.opacity
    }

    override fun setChangingConfigurations(configs: Int) {
        drawable.changingConfigurations = configs
    }

    override fun clearColorFilter() {
        drawable.clearColorFilter()
    }

    /**
     * Treats the unshifted position as centred, so CENTER yields only the offset while TOP/BOTTOM
     * move by the distance from centre to edge. For example, canvas height 200, intrinsic height
     * 40, gravityOffset 5: TOP gives -(100-20)+5 = -75, BOTTOM gives 100-20-5 = 75,
     * CENTER_VERTICAL gives 5. The offset always pushes away from the chosen edge. Any masked
     * value not matched, including 0, gives no shift.
     */
    private fun updateOffsets() {
        // offset calculation, center is default
        val gravityY = gravity and Gravity.VERTICAL_GRAVITY_MASK
        val gravityX = gravity and Gravity.HORIZONTAL_GRAVITY_MASK

        val centerHeight = canvasHeight/2f
        val centerWidth = canvasWidth/2f

        // Uses the intrinsic size, not the bounds, so the result depends on what the wrapped
        // drawable reports.
        val drawableOffsetHeight = drawable.intrinsicHeight.toFloat()/2f
        val drawableOffsetWidth = drawable.intrinsicWidth.toFloat()/2f

        offsetTop = when(gravityY) {
            Gravity.TOP -> -(centerHeight - drawableOffsetHeight) + gravityOffset
            Gravity.CENTER_VERTICAL -> gravityOffset.toFloat()
            Gravity.BOTTOM -> centerHeight - drawableOffsetHeight - gravityOffset
            else -> 0f
        }

        offsetLeft = when(gravityX) {
            Gravity.LEFT -> -(centerWidth - drawableOffsetWidth) + gravityOffset
            Gravity.CENTER_HORIZONTAL -> gravityOffset.toFloat()
            Gravity.RIGHT -> centerWidth - drawableOffsetWidth - gravityOffset
            else -> 0f
        }
    }

    @SuppressLint("CanvasSize")
    override fun draw(canvas: Canvas) {
        // save/restore scopes the translation to this draw, so anything drawn later on the same
        // canvas is not shifted.
        canvas.save()

        // Offsets are cached and recomputed when the canvas size differs from the last draw or
        // when the gravity or gravity offset is set.
        if (canvas.height != canvasHeight || canvas.width != canvasWidth) {
            canvasHeight = canvas.height
            canvasWidth = canvas.width
            updateOffsets()
        }

        canvas.translate(offsetLeft, offsetTop)
        drawable.draw(canvas)
        canvas.restore()
    }

    init {

        // Re-sends the wrapped drawable's requests with the wrapper as the source, because the
        // host holds only the wrapper and would ignore a drawable it does not know; callback here
        // is the wrapper's own.
        this.drawable.callback = object: Drawable.Callback {
            override fun invalidateDrawable(who: Drawable) {
                callback?.invalidateDrawable(this@DrawableGravityWrapper)
            }

            override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
                callback?.scheduleDrawable(this@DrawableGravityWrapper, what, `when`)
            }

            override fun unscheduleDrawable(who: Drawable, what: Runnable) {
                callback?.unscheduleDrawable(this@DrawableGravityWrapper, what)
            }
        }

        // Starts the wrapper with the wrapped drawable's current bounds; the override below writes
        // the same rect back to it.
        setBounds(drawable.bounds)
    }

    /**
     * Recomputes with the cached canvas size and requests a redraw, since draw only recomputes on
     * a size change.
     */
    fun setGravityOffset(gravityOffset: Int) {
        this.gravityOffset = gravityOffset
        updateOffsets()
        invalidateSelf()
    }

    fun setGravity(gravity: Int) {
        this.gravity = gravity
        updateOffsets()
        invalidateSelf()
    }

    @TargetApi(21)
    override fun applyTheme(t: Resources.Theme) {
        drawable.applyTheme(t)
    }

    @TargetApi(21)
    override fun canApplyTheme(): Boolean {
        return drawable.canApplyTheme()
    }

    override fun isStateful(): Boolean {
        return drawable.isStateful
    }

    /**
     * Returns the wrapped drawable's result, and getState reads its state too, so both report the
     * same state.
     */
    override fun setState(stateSet: IntArray): Boolean {
        return drawable.setState(stateSet)
    }

    @TargetApi(19)
    override fun isAutoMirrored(): Boolean {
        return drawable.isAutoMirrored
    }

    override fun getIntrinsicHeight(): Int {
        return drawable.intrinsicHeight
    }

    override fun setColorFilter(cf: ColorFilter?) {
        drawable.colorFilter = cf
    }

    override fun setColorFilter(color: Int, mode: PorterDuff.Mode) {
        drawable.setColorFilter(color, mode)
    }

    @TargetApi(23)
    override fun isFilterBitmap(): Boolean {
        return drawable.isFilterBitmap
    }

    override fun getTransparentRegion(): Region? {
        return drawable.transparentRegion
    }

    @TargetApi(19)
    override fun setAutoMirrored(mirrored: Boolean) {
        drawable.isAutoMirrored = mirrored
    }

    override fun setFilterBitmap(filter: Boolean) {
        drawable.isFilterBitmap = filter
    }

    @TargetApi(21)
    override fun getColorFilter(): ColorFilter? {
        return drawable.colorFilter
    }

    override fun jumpToCurrentState() {
        drawable.jumpToCurrentState()
    }

    override fun getState(): IntArray {
        return drawable.state
    }

    override fun getCurrent(): Drawable {
        return drawable.current
    }

    /**
     * Both setBounds overloads keep wrapper and wrapped bounds identical; the gravity shift is
     * applied only as a canvas translation in draw.
     */
    override fun setBounds(bounds: Rect) {
        super.setBounds(bounds)
        drawable.bounds = bounds
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        drawable.setBounds(left, top, right, bottom)
    }

    @TargetApi(23)
    override fun getHotspotBounds(outRect: Rect) {
        drawable.getHotspotBounds(outRect)
    }

    @TargetApi(21)
    override fun setHotspot(x: Float, y: Float) {
        drawable.setHotspot(x, y)
    }

    @TargetApi(21)
    override fun setHotspotBounds(left: Int, top: Int, right: Int, bottom: Int) {
        drawable.setHotspotBounds(left, top, right, bottom)
    }

    override fun getIntrinsicWidth(): Int {
        return drawable.intrinsicWidth
    }

    @TargetApi(23)
    override fun getLayoutDirection(): Int {
        return drawable.layoutDirection
    }

    @TargetApi(23)
    override fun onLayoutDirectionChanged(layoutDirection: Int): Boolean {
        return drawable.onLayoutDirectionChanged(layoutDirection)
    }

    @TargetApi(21)
    override fun setTintList(tint: ColorStateList?) {
        drawable.setTintList(tint)
    }

    override fun getPadding(padding: Rect): Boolean {
        return drawable.getPadding(padding)
    }

    @TargetApi(21)
    override fun setTint(tintColor: Int) {
        drawable.setTint(tintColor)
    }

    @TargetApi(21)
    override fun setTintMode(tintMode: PorterDuff.Mode?) {
        drawable.setTintMode(tintMode)
    }

    @TargetApi(21)
    override fun getOutline(outline: Outline) {
        drawable.getOutline(outline)
    }

    @TargetApi(21)
    override fun getDirtyBounds(): Rect {
        return drawable.dirtyBounds
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        return drawable.setVisible(visible, restart)
    }
}
