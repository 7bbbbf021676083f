/*
 * Plays a 1.2-second countdown pulse on a custom view. startCountdown builds one AnimatorSet of
 * value animators, and a shared ValueAnimatorListener writes their alpha, scale or label values
 * into this view's fields. onDraw then paints a circle, a label and three arrow bitmaps from those
 * fields on every invalidation. Subclasses supply the bitmap, the circle's x position, a
 * horizontal offset for label and arrows, and whether the arrow sweep is mirrored. Every paint
 * starts at alpha 0 and scale at 0, so nothing shows until startCountdown runs.
 */
package countdown.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import nz.co.obretor.ondemand.phone.android.R
import app.util2.DimensionUtils
import com.welveza.core4.extensions.setFont

abstract class CountdownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
        View(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Drawn three times per frame; its width and height set the arrow spacing and vertical
     * placement in onDraw.
     */
    abstract val arrowDrawable: Bitmap

    abstract val circleXcenter: Float
    abstract val labelXOffset: Float
    /**
     * When true, onDraw swaps the left and right arrow paints so the staggered fade runs right to
     * left.
     */
    abstract val reverseArrowAnimation: Boolean

    internal val circlePaint = Paint().apply {
        color = 0xB6B6B6
        alpha = 0
    }

    internal val labelPaint = Paint().apply {
        color = 0xF5F5F5
        alpha = 0
        this.setFont(context, R.font.blacksans_condensedbold)
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, context.resources.displayMetrics)
        textAlign = Paint.Align.CENTER
    }

    internal val arrowPaint = Paint().apply {
        color = 0xF5F5F5
        alpha = 0
    }

    internal val middleArrowPaint = Paint().apply {
        color = 0xF5F5F5
        alpha = 0
    }

    internal val reverseArrowPaint = Paint().apply {
        color = 0xF5F5F5
        alpha = 0
    }

    /**
     * Multiplier on the circle radius in onDraw: 0 hides it, and the zoom animators take it to 1
     * and then 1.1.
     */
    internal var scale = 0f

    private var countdownText = ""

    private var animatorSet: AnimatorSet? = null

    /**
     * Total run time in ms; each animator's delay and duration is a fraction of it, e.g. 0.75
     * gives a 900 ms delay and 1200 - 900 = 300 ms for the closing phase.
     */
    private val duration = 1200L
    private val labelBaselineOffset = DimensionUtils.dipToPx(context, 8)
    private val arrowOffsetY = DimensionUtils.dipToPx(context, -8)
    private val circlePadding = DimensionUtils.dipToPx(context, 70)

    // Applies the animated value to the paint, scale or label selected by [type], then redraws.
    private class ValueAnimatorListener constructor(val countdownView: CountdownView, val type: Int) : ValueAnimator.AnimatorUpdateListener {
        // Types come in pairs that write one target, one for the rise and one for the fall; the
        // cast must match whether the animator was built with ofInt or ofFloat, or it throws
        // ClassCastException. Each update ends with invalidate so onDraw repaints.
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            val animatedValue = animation?.animatedValue!!
            when (type) {
                0 -> countdownView.circlePaint.alpha = animatedValue as Int
                1 -> countdownView.circlePaint.alpha = animatedValue as Int
                2 -> countdownView.scale = animatedValue as Float
                3 -> countdownView.scale = animatedValue as Float
                4 -> countdownView.arrowPaint.alpha = animatedValue as Int
                5 -> countdownView.arrowPaint.alpha = animatedValue as Int
                6 -> countdownView.middleArrowPaint.alpha = animatedValue as Int
                7 -> countdownView.middleArrowPaint.alpha = animatedValue as Int
                8 -> countdownView.reverseArrowPaint.alpha = animatedValue as Int
                9 -> countdownView.reverseArrowPaint.alpha = animatedValue as Int
                10 -> countdownView.labelPaint.alpha = animatedValue as Int
                11 -> countdownView.labelPaint.alpha = animatedValue as Int
                // The value is integer-divided by 60, so 0 to 59 shows "0 seconds" and 60 shows "1
                // seconds".
                12 -> countdownView.countdownText = "${animatedValue as Int / 60} seconds"
            }
            countdownView.invalidate()
        }
    }

    /**
     * All four animators start together: alpha rises 0 to 102 and scale 0 to 1 over the first 300
     * ms, the circle holds until 900 ms, then alpha falls from 97 to 0 while scale grows 1 to 1.1
     * over the last 300 ms.
     */
    private fun getCircleAnimation(): Animator {
        val firstCircle = ValueAnimator.ofInt(0, 102).apply {
            duration = (this@CountdownView.duration * .25f).toLong()
            interpolator = AccelerateInterpolator()
            addUpdateListener(ValueAnimatorListener(this@CountdownView, 0))
        }

        val secondCircle = ValueAnimator.ofInt(97, 0).apply {
            // Duration is total minus the truncated delay, so the animator ends exactly at 1200
            // ms.
            duration = this@CountdownView.duration - (this@CountdownView.duration * .75f).toLong()
            startDelay = (this@CountdownView.duration * .75f).toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener(ValueAnimatorListener(this@CountdownView, 1))
        }

        val firstCircleZoom = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = (this@CountdownView.duration * .25f).toLong()
            interpolator = AccelerateInterpolator()
            addUpdateListener(ValueAnimatorListener(this@CountdownView, 2))
        }

        val secondCircleZoom = ValueAnimator.ofFloat(1f, 1.1f).apply {
            duration = this@CountdownView.duration - (this@CountdownView.duration * .75f).toLong()
            startDelay = (this@CountdownView.duration * .75f).toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener(ValueAnimatorListener(this@CountdownView, 3))
        }

        return AnimatorSet().apply {
            play(firstCircle).with(secondCircle).with(firstCircleZoom).with(secondCircleZoom)
        }
    }

    /**
     * Staggers three 300 ms fade-ins about 200 ms apart (left at 0, middle at 199, right at 399
     * ms), each followed by a fade-out ending at 1200 ms: left from 499, middle from 699, right
     * from 900 ms, so the arrows light up in turn.
     */
    private fun getArrowAnimation(): Animator {
        val leftFadeIn = ValueAnimator.ofInt(0, 255).apply {
            duration = (this@CountdownView.duration * .25f).toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener(ValueAnimatorListener(this@CountdownView, 4))
        }

        val leftFadeOut = ValueAnimator.ofInt(255, 0).apply {
            duration = this@CountdownView.duration - (this@CountdownView.duration * .41666f).toLong()
            startDelay = (this@CountdownView.duration * .41666f).toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener(ValueAnimatorListener(this@CountdownView, 5))
        }

        val middleFadeIn = ValueAnimator.ofInt(0, 255).apply {
            // Start delay 199 ms and duration 300 ms.
            duration = (this@CountdownView.duration * .25f).toLong()
            startDelay = (this@CountdownView.duration * .1666).toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener(ValueAnimatorListener(this@CountdownView, 6))
        }

        val middleFadeOut = ValueAnimator.ofInt(255, 0).apply {
            duration = this@CountdownView.duration - (this@CountdownView.duration * .58333).toLong()
            startDelay = (this@CountdownView.duration * .58333).toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener(ValueAnimatorListener(this@CountdownView, 7))
        }

        val rightFadeIn = ValueAnimator.ofInt(0, 255).apply {
            duration = (this@CountdownView.duration * .25f).toLong()
            startDelay = (this@CountdownView.duration * .33333).toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener(ValueAnimatorListener(this@CountdownView, 8))
        }

        val rightFadeOut = ValueAnimator.ofInt(255, 0).apply {
            duration = this@CountdownView.duration - (this@CountdownView.duration * .75).toLong()
            startDelay = (this@CountdownView.duration * .75).toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener(ValueAnimatorListener(this@CountdownView, 9))
        }

        return AnimatorSet().apply {
            // with() starts every animator at once; only the startDelay values produce the
            // sequence.
            play(leftFadeIn).with(leftFadeOut).with(middleFadeIn).with(middleFadeOut).with(rightFadeIn).with(rightFadeOut)
        }
    }

    /**
     * The label fades in over the first 300 ms and out over the last 300 ms, in step with the
     * circle.
     */
    private fun getLabelAnimation(): Animator {
        val fadeIn = ValueAnimator.ofInt(0, 255).apply {
            duration = (this@CountdownView.duration * .25f).toLong()
            interpolator = AccelerateInterpolator()
            addUpdateListener(ValueAnimatorListener(this@CountdownView, 10))
        }

        val fadeOut = ValueAnimator.ofInt(255, 0).apply {
            duration = this@CountdownView.duration - (this@CountdownView.duration * .75f).toLong()
            startDelay = (this@CountdownView.duration * .75f).toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener(ValueAnimatorListener(this@CountdownView, 11))
        }

        return AnimatorSet().apply {
            play(fadeIn).with(fadeOut)
        }
    }

    fun startCountdown() {
        countdownText = "15 seconds"

        // Long integer division: 1200 / 1000 = 1, times 60 gives 60, so the text animator runs
        // from 0 to 60 over the full 1200 ms.
        val textUpdate = ValueAnimator.ofInt(0, (duration / 1000 * 60).toInt()).apply {
            duration = this@CountdownView.duration
            addUpdateListener(ValueAnimatorListener(this@CountdownView, 12))
        }
        val transformationSet = AnimatorSet().apply {
            play(getCircleAnimation()).with(getLabelAnimation()).with(getArrowAnimation()).with(textUpdate)
        }

        // Cancelling the previous set first keeps two runs from writing the same paints at once;
        // cancel returns Unit, so also runs whenever a set existed.
        animatorSet?.cancel()?.also { animatorSet = null }
        animatorSet = transformationSet

        transformationSet.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // View.getClipBounds returns a copy, or null when no clip bounds were set, in which case
        // the canvas clip is left as is.
        val clipBounds = clipBounds

        // Widens the rect by the view width on each side, keeping its vertical limits, before the
        // canvas is clipped to it.
        clipBounds?.inset(-width, 0)
        clipBounds?.also { canvas.clipRect(clipBounds) }

        // The radius reaches past half the height by circlePadding; with height 100 px and
        // circlePadding 140 px, scale 1 gives 190 px and scale 1.1 gives 209 px.
        canvas.drawCircle(circleXcenter, height / 2f, (height / 2f + circlePadding) * scale, circlePaint)

        // ascent is negative, so with ascent -15 and descent 4 the baseline lands 11 px below the
        // centre, plus labelBaselineOffset.
        val labelOffsetY = height / 2f - (labelPaint.descent() + labelPaint.ascent()) + labelBaselineOffset
        canvas.drawText(countdownText, width / 2f + labelXOffset, labelOffsetY, labelPaint)

        // The arrows sit side by side with 4 px gaps: width 300, bitmap width 24 and labelXOffset
        // 0 give x = 110, 138 and 166; arrowDrawable.width / 2 is integer division.
        val arrowLeftOffsetX = width / 2f - arrowDrawable.width / 2 - arrowDrawable.width + labelXOffset - 4
        val arrowMiddleOffsetX = width / 2f - arrowDrawable.width / 2 + labelXOffset
        val arrowRightOffsetX = width / 2f - arrowDrawable.width / 2 + arrowDrawable.width + labelXOffset + 4

        // All three arrows share this y, which puts the bitmaps' bottom edge at the vertical
        // centre shifted by arrowOffsetY.
        val arrowLeftOffsetY = height / 2f - arrowDrawable.height + arrowOffsetY

        // Swapping the outer paints mirrors the sweep; the middle arrow keeps its own paint either
        // way.
        val arrowPaint = if (reverseArrowAnimation) reverseArrowPaint else this.arrowPaint
        val reversedArrowPaint = if (reverseArrowAnimation) this.arrowPaint else reverseArrowPaint

        canvas.drawBitmap(arrowDrawable, arrowLeftOffsetX, arrowLeftOffsetY, arrowPaint)
        canvas.drawBitmap(arrowDrawable, arrowMiddleOffsetX, arrowLeftOffsetY, middleArrowPaint)
        canvas.drawBitmap(arrowDrawable, arrowRightOffsetX, arrowLeftOffsetY, reversedArrowPaint)
    }
}
