package nz.co.obretor.ondemand.common.util

import android.animation.Animator

/**
 * Simplify handling Animator events.
 *
 * @param start listener for start event
 * @param end listener for end event
 * @param cancel listener for cancel event
 * @param repeat listener for repeat event
 */
class SimpleAnimatorListener(
    val start: (Animator) -> Unit = {},
    val end: (Animator) -> Unit = {},
    val cancel: (Animator) -> Unit = {},
    val repeat: (Animator) -> Unit = {}
) : Animator.AnimatorListener {

    // Each event forwards to its lambda. Unset lambdas do nothing, so callers pass only what they
    // need, for example end = { ... }.
    override fun onAnimationRepeat(animation: Animator) {
        repeat(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        end(animation)
    }

    override fun onAnimationCancel(animation: Animator) {
        cancel(animation)
    }

    override fun onAnimationStart(animation: Animator) {
        start(animation)
    }
}
