/*
 * Drives a text view's height from a ValueAnimator. On each frame it copies the animated Int into
 * the view's layout height and reassigns the params; both action values take the same steps.
 */
package app.expandable

import android.animation.ValueAnimator
import nz.co.obretor.ondemand.support.widget.ExpandableTextView

class HeightAnimatorUpdater(val textView: ExpandableTextView, val action: Int) :
        ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        when (action) {
            0 -> {
                textView.layoutParams.height = valueAnimator.animatedValue as Int
                // Reassigning layoutParams makes the view request a new layout; changing the
                // height field alone does not trigger one.
                textView.layoutParams = textView.layoutParams
            }
            else -> {
                val height = valueAnimator.animatedValue as Int
                textView.layoutParams.height = height
                textView.layoutParams = textView.layoutParams
            }
        }
    }


}
