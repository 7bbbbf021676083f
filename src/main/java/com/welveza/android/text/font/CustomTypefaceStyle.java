package com.welveza.android.text.font;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Typeface styles used for custom fonts.
 */
@SuppressWarnings("unused")
@Retention(RetentionPolicy.SOURCE)
public @interface CustomTypefaceStyle {
}
