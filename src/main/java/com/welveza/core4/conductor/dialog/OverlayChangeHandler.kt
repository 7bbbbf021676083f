/*
 * Fades overlays in and out without touching the view underneath. A push fades the new view in
 * from transparent, and a pop fades the leaving view out. The false passed to
 * AnimatorChangeHandler keeps the underlying view in the container on push, so it stays visible
 * behind the overlay.
 */
package com.welveza.core4.conductor.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.changehandler.AnimatorChangeHandler

/**
 *  Overlay change handler that doesn't fade out of the background.
 */
open class OverlayChangeHandler(duration: Long = AnimatorChangeHandler.DEFAULT_ANIMATION_DURATION) : AnimatorChangeHandler(duration, false) {

    override fun getAnimator(container: ViewGroup, from: View?, to: View?, isPush: Boolean, toAddedToContainer: Boolean): Animator {
        val animator = AnimatorSet()
        // Fades in only a view that was just added on a push, so views already in the container
        // keep their alpha.
        if (to != null && toAddedToContainer && isPush) {
            animator.play(ObjectAnimator.ofFloat(to, View.ALPHA, 0.0f, 1.0f))
        }
        if (from != null && !isPush) {
            animator.play(ObjectAnimator.ofFloat(from, View.ALPHA, 1.0f, 0.0f))
        }
        // Empty when neither case applies, so the change completes with no animation.
        return animator
    }

    override fun resetFromView(from: View) {
        // Restores full alpha on the from view after the change completes or is cancelled, so a
        // faded-out view does not stay invisible.
        from.alpha = 1.0f
    }
}
