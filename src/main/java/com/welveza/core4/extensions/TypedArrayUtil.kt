@file:JvmName("TypedArrayUtil")

package com.welveza.core4.extensions

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Typeface
import android.os.Build
import androidx.annotation.StyleableRes
import androidx.core.content.res.ResourcesCompat

/**
 * The typeface named at index: a font resource, or a family name such as "sans-serif-medium",
 * in the given style (Typeface.NORMAL, BOLD, ...). A weight of 0 or more (API 28+) picks that
 * weight of the family. Null when the attribute is absent or the font cannot be loaded.
 */
fun TypedArray.getFontCompat(context: Context, @StyleableRes index: Int, style: Int, weight: Int): Typeface? {
    if (!hasValue(index)) return null
    val resId = getResourceId(index, 0)
    val family: Typeface? = if (resId != 0 && isFontResource(context, resId)) {
        ResourcesCompat.getFont(context, resId)
    } else {
        getString(index)?.let { Typeface.create(it, style) }
    }
    family ?: return null
    return if (weight >= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Typeface.create(family, weight, (style and Typeface.ITALIC) != 0)
    } else {
        Typeface.create(family, style)
    }
}

private fun isFontResource(context: Context, resId: Int): Boolean =
    try {
        context.resources.getResourceTypeName(resId) == "font"
    } catch (e: Resources.NotFoundException) {
        false
    }
