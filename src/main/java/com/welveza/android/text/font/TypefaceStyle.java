/*
 * Marker annotation with no members, kept only in source.
 */
package com.welveza.android.text.font;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TypefaceStyle {
}
