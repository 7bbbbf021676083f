/*
 * Draws three balls across the centre of its bounds. Each ball's radius is scaled by its own
 * repeating animator, and every animation frame asks for a redraw.
 */
package nz.co.obretor.ondemand.play.ui.views.loadingoverlay

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import com.wang.avi.Indicator

/**
 * The loading overlay's indicator: three balls in a row that grow and shrink one after another.
 */
class LoadingIndicator : Indicator() {

    private val scales = floatArrayOf(1f, 1f, 1f)

    override fun draw(canvas: Canvas, paint: Paint) {
        val spacing = 4f
        // Fits three balls and two gaps into the shorter side. For example, 60 px gives a radius
        // of (60 - 8) / 6, about 8.7.
        val radius = (minOf(width, height) - spacing * 2) / 6
        val y = height / 2f
        for (i in 0 until 3) {
            val x = width / 2f + (i - 1) * (radius * 2 + spacing)
            canvas.drawCircle(x, y, radius * scales[i], paint)
        }
    }

    override fun onCreateAnimators(): ArrayList<ValueAnimator> = ArrayList((0 until 3).map { i ->
        ValueAnimator.ofFloat(1f, 0.3f, 1f).apply {
            duration = 750
            repeatCount = ValueAnimator.INFINITE
            // The starts are staggered by 120, 240 and 360 ms, so the balls pulse one after
            // another.
            startDelay = 120L * (i + 1)
            // Each ball shrinks to 0.3 and grows back over 750 ms; invalidateSelf redraws it every
            // frame.
            addUpdateListener { scales[i] = it.animatedValue as Float; invalidateSelf() }
        }
    })
}
