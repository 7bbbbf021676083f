@file:JvmName("TextViewUtil")

package com.welveza.core4.extensions

import android.widget.TextView

/**
 * Sets the alpha (0-255) of all the text colours of the view, keeping their RGB.
 */
fun setTextAlpha(textView: TextView, alpha: Int) {
    textView.setTextColor(textView.textColors.withAlpha(alpha))
}
