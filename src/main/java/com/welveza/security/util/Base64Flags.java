package com.welveza.security.util;

import android.util.Base64;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An int made of {@link Base64} flags, OR-ed together.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef(flag = true, value = {
        Base64.DEFAULT,
        Base64.NO_PADDING,
        Base64.NO_WRAP,
        Base64.CRLF,
        Base64.URL_SAFE,
        Base64.NO_CLOSE,
})
public @interface Base64Flags {
}
