/*
 * Marks the ExpandableTextView's animation as finished by setting its animationDone flag once the
 * animator ends, after the base callback runs.
 */
package app.expandable

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import nz.co.obretor.ondemand.support.widget.ExpandableTextView

class ExpandAnimatorListener(val textView: ExpandableTextView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        textView.animationDone = true
    }
}
