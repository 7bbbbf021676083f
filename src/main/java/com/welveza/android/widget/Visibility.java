/*
 * Declares an empty annotation kept only in source and dropped at compile time.
 */
package com.welveza.android.widget;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Visibility {
}
