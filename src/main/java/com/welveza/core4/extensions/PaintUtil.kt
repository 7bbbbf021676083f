/*
 * Extension helpers that style a Paint from theme or XML text attributes and load font resources
 * into it; each absent attribute keeps the Paint's current value.
 */
@file:JvmName("PaintUtil")

package com.welveza.core4.extensions

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet

import androidx.annotation.AttrRes
import androidx.annotation.FontRes
import androidx.annotation.StyleRes
import androidx.core.content.res.ResourcesCompat

import com.welveza.core4.R

/**
* Use the specified attributes to apply styles to the Paint. This is useful for theming
* canvas-drawn views.
*/
fun Paint.applyStyle(context: Context,
					 attrs: AttributeSet? = null,
					 @AttrRes defStyleAttr: Int = 0,
					 @StyleRes defStyleRes: Int = 0,
					 underlineText: Boolean? = null) {
	// Attributes are resolved from attrs, then defStyleAttr, then defStyleRes; the array must stay
	// open until every read below is done and is recycled at the end.
	val a = context.obtainStyledAttributes(attrs, R.styleable.TextAppearanceHelper, defStyleAttr, defStyleRes)

	typeface = a.getFontCompat(context,
		R.styleable.TextAppearanceHelper_android_fontFamily,
		a.getInt(R.styleable.TextAppearanceHelper_android_textStyle, Typeface.NORMAL),
		a.getInteger(R.styleable.TextAppearanceHelper_android_textFontWeight, -1)) ?: typeface

	// The -1 default marks an absent size attribute, so any negative result keeps the current
	// size.
	textSize = a.getDimension(R.styleable.TextAppearanceHelper_android_textSize,-1f).takeIf { it >= 0 } ?: textSize
	// An XML value wins, then the underlineText argument, then the Paint's current setting.
	isUnderlineText = a.getBoolean(R.styleable.TextAppearanceHelper_underlineText, underlineText ?: isUnderlineText)
	isSubpixelText = a.getBoolean(R.styleable.TextAppearanceHelper_subPixelText, isSubpixelText)

	a.getColorStateList(R.styleable.TextAppearanceHelper_android_textColor)?.also {
		// A TextPaint picks the colour for its drawableState, falling back to 0; a plain Paint
		// takes the default colour.
		color = if (this is TextPaint) it.getColorForState(drawableState, 0) else it.defaultColor
	}

	// An absent shadow colour leaves the shadow unset
	a.getColor(R.styleable.TextAppearanceHelper_android_shadowColor, -1)
		.takeIf { a.hasValue(R.styleable.TextAppearanceHelper_android_shadowColor) }?.also {
		setShadowLayer(a.getFloat(R.styleable.TextAppearanceHelper_android_shadowRadius, 0f),
			a.getFloat(R.styleable.TextAppearanceHelper_android_shadowDx, 0f),
			a.getFloat(R.styleable.TextAppearanceHelper_android_shadowDy, 0f),
			it)
		}

	a.recycle()
}

/**
 * A font that cannot be loaded leaves the typeface unchanged.
 */
fun Paint.setFont(context: Context, @FontRes fontResId: Int) {
	 ResourcesCompat.getFont(context, fontResId)?.also {
		typeface = it
	}
}
