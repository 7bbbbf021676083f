/*
 * Draws a filled circle with a fixed 40dp radius and a stroked ring on top whose radius follows a
 * progress percentage, to show a long touch filling up. startAnimation drives that value from 0 to
 * 80 over 750 ms through the reflective percentComplete property, and each step redraws.
 * stopAnimations cancels any running animators and can be called at any time.
 */
package nz.co.obretor.ondemand.support.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.R;

public final class LongTouchIndicatorView extends View {
    private Paint fillPaint;
    private Paint strokePaint;
    private float percent;
    private ValueAnimator progressAnimator;
    private AnimatorSet scaleAnimator;

    public LongTouchIndicatorView(Context context) {
        super(context);
        initPaints();
    }

    public LongTouchIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LongTouchIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.TvnzBlue_55));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.TvnzBlue));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // In edit mode the stroke keeps Paint's default width instead of 4dp based on the app's
        // screen density.
        if (!isInEditMode()) {
            strokePaint.setStrokeWidth(4 * OnDemandApp.getInstance().screenDensity());
        }
    }

    @Keep
    public void setPercentComplete(float percent) {
        this.percent = percent;
        invalidate();
    }

    public void startAnimation() {
        // Cancels any earlier run, so a restart always begins from 0.
        stopAnimations();

        // At 80 the ring radius is 80 / 2 = 40dp, equal to the fill circle, so the ring finishes
        // on its edge.
        progressAnimator = ObjectAnimator.ofFloat(this, "percentComplete", 0.0f, 80.0f);
        progressAnimator.setDuration(750);
        progressAnimator.start();
    }

    public void stopAnimations() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        // Cancelling a scale animation also resets the scale to 1, so the view does not stay
        // partly scaled.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both radii are in dp scaled by screen density. The centre uses integer division, so a
        // width of 101 pixels centres at 50.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, 40 * OnDemandApp.getInstance().screenDensity(), fillPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (percent / 2.0f) * OnDemandApp.getInstance().screenDensity(), strokePaint);
    }
}
