/*
 * Applies animated values to a TextInputWidget's label: types 0 and 2 expect a Float text size,
 * while 1 and any other type expect an Int translationY.
 */
package countdown.ui

import android.animation.ValueAnimator
import nz.co.obretor.ondemand.widget.TextInputWidget

internal class TextInputUpdateListener(val widget: TextInputWidget, val type: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        when (type) {
            0 -> widget.labelView.textSize = animation!!.animatedValue as Float
            1 -> widget.labelView.translationY = (animation!!.animatedValue as Int).toFloat()
            2 -> widget.labelView.textSize = animation!!.animatedValue as Float
            else -> widget.labelView.translationY = (animation!!.animatedValue as Int).toFloat()
        }
    }
}
