/*
 * Extends the image view so that, with the FIT_XY scale type, measurement keeps the drawable's
 * aspect ratio instead of using the size the superclass chose. init applies style and max-width
 * attributes outside preview mode, onMeasure corrects the dimensions after the superclass
 * measures, and onSizeChanged reports each new size to an optional listener.
 */
package com.welveza.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.annotation.AttrRes;
import androidx.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;

import com.welveza.android.util.ViewUtil;

public class ImageView extends FlavouredImageView {

    public ImageView(Context context) { super(context); init(null,0,0); }
    public ImageView(Context context, @StyleRes int style) { super(context); init(null, 0, style); }
    public ImageView(Context context, AttributeSet attrs) { super(context, attrs); init(attrs,0,0); }
    public ImageView(Context context, AttributeSet attrs, @AttrRes int defStyle) { super(context, attrs, defStyle); init(attrs, defStyle, 0); }
    @TargetApi(21) public ImageView(Context context, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) { super(context, attrs, defStyleAttr, defStyleRes); init(attrs, defStyleAttr, defStyleRes); }

    protected void init(AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        if (!isInEditMode()) {
            if (attrs == null) ViewUtil.applyViewAttributes(this, defStyleAttr, defStyleRes);
            ViewUtil.applyMaxWidthToView(this, attrs, defStyleAttr, defStyleRes);
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only FIT_XY is adjusted; other scale types keep the superclass measurement.
        if (getScaleType() == ScaleType.FIT_XY) {
            Drawable intrinsic = getDrawable();
            // A missing drawable or one with no intrinsic size gives no ratio, so the superclass
            // result stands.
            if (intrinsic == null || intrinsic.getIntrinsicWidth() <= 0 || intrinsic.getIntrinsicHeight() <= 0) return;

            int measuredWidth = 0;
            int measuredHeight = 0;
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthMeasuredSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMeasuredSize = MeasureSpec.getSize(heightMeasureSpec);

            // An AT_MOST limit of zero is replaced by the intrinsic size; any other mode becomes
            // Integer.MAX_VALUE so the Math.min calls below pick the computed size.
            if (widthMode == MeasureSpec.AT_MOST)
                widthMeasuredSize = widthMeasuredSize == 0 ? intrinsic.getIntrinsicWidth() : widthMeasuredSize;
            else
                widthMeasuredSize = Integer.MAX_VALUE;

            if (heightMode == MeasureSpec.AT_MOST)
                heightMeasuredSize = heightMeasuredSize == 0 ? intrinsic.getIntrinsicHeight() : heightMeasuredSize;
            else
                heightMeasuredSize = Integer.MAX_VALUE;

            // Width AT_MOST with height UNSPECIFIED, or the reverse, matches no branch either, so
            // those combinations also keep the superclass size.
            if ((widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) || (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY))
                ; //Do nothing, work was already done in the super.onMeasure()
            else if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
                // Fits the drawable inside the box and preserves its ratio: a 200x100 drawable in
                // a 300x300 limit has ratio 2, which is at least 1, giving 300x150; a 100x200
                // drawable has ratio 0.5, giving 150x300.
                if (widthMeasuredSize > 0 && heightMeasuredSize > 0) {
                    float iW = intrinsic.getIntrinsicWidth();
                    float iH = intrinsic.getIntrinsicHeight();
                    float intrinsicRatio = iW / iH;
                    if (intrinsicRatio >= (float) widthMeasuredSize / (float) heightMeasuredSize) {
                        measuredWidth = widthMeasuredSize;
                        measuredHeight = (int) ((float) widthMeasuredSize / intrinsicRatio);
                    } else {
                        measuredWidth = (int) ((float) heightMeasuredSize * intrinsicRatio);
                        measuredHeight = heightMeasuredSize;
                    }
                    setMeasuredDimension(measuredWidth, measuredHeight);
                }
            } else if (widthMode == MeasureSpec.EXACTLY) {
                //Force height of View to be set based on the width of the view
                measuredWidth = getMeasuredWidth();
                // Height follows the exact width, capped by the height limit: width 300 with a
                // 200x100 drawable gives 150, or 120 under an AT_MOST height of 120.
                measuredHeight = Math.min(heightMeasuredSize, (measuredWidth * intrinsic.getIntrinsicHeight()) / intrinsic.getIntrinsicWidth());
                setMeasuredDimension(measuredWidth, measuredHeight);
            } else if (heightMode == MeasureSpec.EXACTLY) {
                //Force width of View to be set based on the height of the view
                measuredHeight = getMeasuredHeight();
                // Width follows the exact height, capped by the width limit: height 100 with a
                // 200x100 drawable gives 200, or less if the AT_MOST width is smaller.
                measuredWidth = Math.min(widthMeasuredSize, (measuredHeight * intrinsic.getIntrinsicWidth()) / intrinsic.getIntrinsicHeight());
                setMeasuredDimension(measuredWidth, measuredHeight);
            }
        }
    }

    private OnSizeChangeListener sizeChangeListener;
    public void setOnSizeChangeListener(OnSizeChangeListener listener) { this.sizeChangeListener = listener; }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Called after the superclass, so the listener sees the view's new size already applied.
        if (this.sizeChangeListener != null)
            sizeChangeListener.onSizeChanged(this, w, h, oldw, oldh);
    }

    public static interface OnSizeChangeListener { void onSizeChanged(View view, int w, int h, int oldw, int oldh); }

}
