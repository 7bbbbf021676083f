/*
 * Keeps reporting its last measured size after its children are removed, so the slot holds its
 * place while StickyScrollView shows the child in its bottom holder.
 */
package nz.co.obretor.ondemand.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class StickyViewContainer extends FrameLayout {
    /**
     * Integer so null means no size has been measured with a child yet.
     */
    private Integer measuredHeight, measuredWidth;

    public StickyViewContainer(Context context) {
        super(context);
    }

    public StickyViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            measuredWidth = getMeasuredWidth();
            measuredHeight = getMeasuredHeight();
        } else if (measuredHeight != null && measuredWidth != null) {
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
