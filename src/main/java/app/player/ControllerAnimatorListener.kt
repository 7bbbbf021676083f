/*
 * Keeps view visibility and the presenter's controlsVisible flag in step with a controls show or
 * hide animation.
 */
package app.player

import android.animation.Animator
import android.view.View

import com.welveza.core4.extensions.show

import nz.co.obretor.ondemand.play.ui.video.BaseVideoPlayerController

class ControllerAnimatorListener(val showOnEnd: Boolean, val hiddenView: View, val showOnStart: Boolean, val shownView: View, val controller: BaseVideoPlayerController) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animator: Animator) = Unit

    /**
     * hiddenView is hidden only when showOnEnd is false; otherwise its visibility is left as it
     * is.
     */
    override fun onAnimationEnd(animator: Animator) {
        if (!showOnEnd) {
            hiddenView.show(false)
        }
    }

    override fun onAnimationCancel(animator: Animator) = Unit

    /**
     * The flag is set when the animation begins, so it already holds the target state during the
     * transition.
     */
    override fun onAnimationStart(animator: Animator) {
        if (showOnStart) {
            shownView.show(true)
            controller.presenter.controlsVisible = true
        } else {
            controller.presenter.controlsVisible = false
        }
    }
}
