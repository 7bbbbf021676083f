/*
 * Adapts Animator.AnimatorListener to four optional lambdas for start, end, cancel and repeat.
 * Each callback hands the animator to its lambda, and any lambda left out does nothing.
 */
package com.welveza.core4.animation

import android.animation.Animator

class SimpleAnimatorListener(
    private val start: (Animator) -> Unit = {},
    private val end: (Animator) -> Unit = {},
    private val cancel: (Animator) -> Unit = {},
    private val repeat: (Animator) -> Unit = {}
) : Animator.AnimatorListener {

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
