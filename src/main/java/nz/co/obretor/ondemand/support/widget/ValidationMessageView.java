/*
 * Adds no behaviour of its own. Its three constructors pass straight to the base TextView, so it
 * differs from that class only as a separate, final view type.
 */
package nz.co.obretor.ondemand.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.welveza.android.widget.TextView;

public final class ValidationMessageView extends TextView {

    public ValidationMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ValidationMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidationMessageView(Context context) {
        super(context);
    }
}
