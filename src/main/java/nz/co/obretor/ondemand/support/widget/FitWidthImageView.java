/*
 * Sizes an image view from its measured width alone. On tablets the height follows the drawable's
 * aspect ratio; on other devices it is fixed at 16:9.
 */
package nz.co.obretor.ondemand.support.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

import nz.co.obretor.ondemand.OnDemandApp;

public final class FitWidthImageView extends SimpleDraweeView {

    public FitWidthImageView(Context context) {
        super(context);
    }

    public FitWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tablets fall back to normal measuring when there is no drawable or its intrinsic width
        // is not positive, which also avoids dividing by zero.
        if (OnDemandApp.getInstance().isTablet()) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                int size = MeasureSpec.getSize(widthMeasureSpec);
                int width = drawable.getIntrinsicWidth();
                if (width > 0) {

                    int height = drawable.getIntrinsicHeight();
                    // For example, a width of 1200 with a 640x480 drawable gives 1200*480/640 =
                    // 900.
                    int finalHeight = size * height / width;
                    setMeasuredDimension(size, finalHeight);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            int size = MeasureSpec.getSize(widthMeasureSpec);
            // The height spec is ignored. A width of 1080 gives 1080*9/16 = 607 after integer
            // division.
            int height = (size * 9) / 16;
            setMeasuredDimension(size, height);
        }
    }
}
