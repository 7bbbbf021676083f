/*
 * Adapts Animation.AnimationListener to three optional lambdas. Each callback hands the animation
 * to its lambda, and any lambda left out does nothing.
 */
package com.welveza.core4.animation

import android.view.animation.Animation

class SimpleAnimationListener(
    private val start: (Animation) -> Unit = {},
    private val end: (Animation) -> Unit = {},
    private val repeat: (Animation) -> Unit = {}
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {
        repeat(animation)
    }

    override fun onAnimationEnd(animation: Animation) {
        end(animation)
    }

    override fun onAnimationStart(animation: Animation) {
        start(animation)
    }
}
