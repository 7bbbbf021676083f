package com.welveza.core4.extensions

import android.graphics.drawable.Drawable

/**
 * Sets the bounds to the drawable's own size.
 */
fun Drawable.setIntrinsicBounds() {
    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
}
