/*
 * Animator update listener that writes each animated value into one property of a CountdownView,
 * picked by mode. That property is either the alpha of one of four paints or the view's scale.
 */
package countdown.ui

import android.animation.ValueAnimator

class ValueAnimatorListener(private val owner: CountdownView, private val mode: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            // Alpha modes expect an Int animator, and a Float value here throws a
            // ClassCastException.
            0 -> owner.circlePaint.alpha = animation.animatedValue as Int
            1 -> owner.circlePaint.alpha = animation.animatedValue as Int
            // Modes 2 and 3 expect a Float animator. Any mode outside 0 to 11 only invalidates the
            // owner.
            2 -> owner.scale = animation.animatedValue as Float
            3 -> owner.scale = animation.animatedValue as Float
            4 -> owner.arrowPaint.alpha = animation.animatedValue as Int
            5 -> owner.arrowPaint.alpha = animation.animatedValue as Int
            6 -> owner.middleArrowPaint.alpha = animation.animatedValue as Int
            7 -> owner.middleArrowPaint.alpha = animation.animatedValue as Int
            8 -> owner.reverseArrowPaint.alpha = animation.animatedValue as Int
            9 -> owner.reverseArrowPaint.alpha = animation.animatedValue as Int
            10 -> owner.labelPaint.alpha = animation.animatedValue as Int
            11 -> owner.labelPaint.alpha = animation.animatedValue as Int
            else -> owner.invalidate()
        }
    }
}
