/*
 * Shortcuts on Context for two system services, a compat drawable and the status bar height.
 */
package com.welveza.core4.extensions

import android.content.Context
import android.net.ConnectivityManager
import android.view.inputmethod.InputMethodManager

fun Context.getConnectivityManager(): ConnectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

fun Context.getInputMethodManager(): InputMethodManager =
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

fun Context.getDrawableCompat(@androidx.annotation.DrawableRes res: Int): android.graphics.drawable.Drawable? =
        androidx.core.content.ContextCompat.getDrawable(this, res)

/**
 * The status bar height from the system dimension (0 when the system gives none).
 */
fun Context.getStatusBarHeightLegacy(): Int {
    // getIdentifier returns 0 when no such dimension exists, so the guard returns 0 instead of
    // calling getDimensionPixelSize with an invalid id, which would throw.
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}
