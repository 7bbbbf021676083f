/*
 * Animates a content tile when its row gains or loses focus. On each change it starts the tile's
 * marquee. It then scales the selection border and image about their centres to the focused scale,
 * or back to 1, and fades the border using the alpha values held by the owner. After that it marks
 * the tile activated on the main looper. Gaining focus also posts an ItemFocusedEvent with the
 * module id.
 */
package app.ui.belt

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.DecelerateInterpolator
import events.ItemFocusedEvent
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module

class FocusChangeListener(
    val owner: ContentViewHolder,
    val focusedScale: Float,
    val module: Module?
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        owner.belt?.startMarquee()
        owner.belt?.let {
            val animatorSet = AnimatorSet()
            // Example: a circular module gives 1.05 on focus and 1 on blur.
            val scale = if (hasFocus) focusedScale else 1f
            val animators = mutableListOf<Animator>()
            owner.belt?.selectionBorderView?.apply {
                // This fade runs on its own for 150 ms and is not part of the set below.
                val alpha =
                    ObjectAnimator.ofFloat(
                        this,
                        View.ALPHA,
                        if (hasFocus) {
                            owner.scale
                        } else {
                            owner.focusOffset
                        }
                    )
                alpha.duration = 150L
                alpha.start()
                // Example: a 200 by 100 view pivots at (100, 50), so it scales from its centre.
                pivotX = this.measuredWidth.toFloat() / 2
                pivotY = this.measuredHeight.toFloat() / 2
                animators.add(ObjectAnimator.ofFloat(this, View.SCALE_X, scale))
                animators.add(ObjectAnimator.ofFloat(this, View.SCALE_Y, scale))
            }
            owner.belt?.imageView?.apply {
                pivotX = this.measuredWidth.toFloat() / 2
                pivotY = this.measuredHeight.toFloat() / 2
                animators.add(ObjectAnimator.ofFloat(this, View.SCALE_X, scale))
                animators.add(ObjectAnimator.ofFloat(this, View.SCALE_Y, scale))
            }
            // The set's 250 ms duration applies to every scale animator, overriding their
            // defaults.
            animatorSet.playTogether(animators)
            animatorSet.interpolator = DecelerateInterpolator()
            animatorSet.duration = 250L
            animatorSet.start()

            // Posted to the main looper, so isActivated changes on a later message rather than
            // during this callback.
            Handler(Looper.getMainLooper()).post { owner.belt?.isActivated = hasFocus }
        }
        // The event is posted only on gaining focus, never on losing it.
        if (hasFocus) {
            OnDemandApp.instance.eventBus.post(
                ItemFocusedEvent(module?.id, owner.belt?.dordaVia)
            )
        }
    }
}
