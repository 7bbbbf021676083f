/*
 * Base that EditText extends, a thin layer over AppCompatEditText. The four-argument constructor
 * passes only defStyleAttr to the three-argument AppCompat constructor, so defStyleRes does not
 * reach the superclass.
 */
package com.welveza.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import androidx.annotation.AttrRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;

public abstract class FlavouredEditText extends AppCompatEditText {

    public FlavouredEditText(Context context) { super(context); }
    public FlavouredEditText(Context context, AttributeSet attrs) { super(context, attrs); }
    public FlavouredEditText(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public FlavouredEditText(Context context, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) { super(context, attrs, defStyleAttr); }

}
