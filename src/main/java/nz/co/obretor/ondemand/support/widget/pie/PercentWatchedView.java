/*
 * Draws a drawable filling the largest centred square of the view, then a stroked arc over it that
 * shows a watched percentage. Callers set a raw percentage. getDisplayPercent snaps it to a
 * displayed fraction, and onDraw sweeps that fraction of a circle starting from the top. Colour,
 * arc inset and drawable come from styled attributes read once in init, with app defaults when
 * they are absent.
 */
package nz.co.obretor.ondemand.support.widget.pie;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import nz.co.obretor.ondemand.R;

public final class PercentWatchedView extends View {
    private int percentage;

    private Paint paint;

    private Drawable drawable;
    private int inset;
    private RectF bounds;
    private Rect drawableBounds;

    public PercentWatchedView(Context context) {
        super(context);

        percentage = 0;

        init(null, 0);
    }

    public PercentWatchedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        percentage = 0;

        init(attrs, 0);
    }

    public PercentWatchedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        percentage = 0;

        init(attrs, defStyle);
    }

    /**
     * Attribute indexes follow the PercentWatchedView styleable: 0 is the arc colour (default
     * white), 1 the arc inset in pixels, 2 the drawable; the TypedArray is recycled only after all
     * three are read.
     */
    private void init(AttributeSet attrs, int defaultStyle) {
        // Create paint
        paint = new Paint();

        // Load properties
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PercentWatchedView, 0, defaultStyle);

        // Set color (default: white)
        paint.setColor(a.getColor(0, ContextCompat.getColor(getContext(), R.color.white)));

        // Enable anti-aliasing
        paint.setAntiAlias(true);

        // Create bound variables
        bounds = new RectF();
        drawableBounds = new Rect();

        // Set drawable
        drawable = a.getDrawable(2);

        if (drawable == null) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_play_blue);
        }

        // Calculate inset
        inset = a.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.divider_size_thick));

        // Configure stroke
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.progress_circle_thickness));

        // Recycle
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Square the bounds to SIZE x SIZE
        int size = (Math.min(getWidth(), getHeight()));
        // Example: a 200x120 view gives size 120, minx 40 and miny 0, so the drawable gets
        // (40,0,160,120), and with an inset of 4 the arc uses (44,4,156,116).
        int minx = (getWidth() - size) / 2;
        int miny = (getHeight() - size) / 2;

        bounds.set(minx, miny,
                   minx + size, miny + size);

        // Rounding out happens before insetting, so the drawable covers the full square while only
        // the arc is pulled in by inset.
        bounds.roundOut(drawableBounds);
        bounds.inset(inset, inset);

        // Draw the drawable image
        drawable.setBounds(drawableBounds);
        drawable.draw(canvas);

        // Draw the percentage circle
        if (percentage != 0) {
            // The arc starts at -90 degrees (twelve o'clock) and sweeps clockwise; useCenter false
            // draws an open arc with the stroke paint.
            canvas.drawArc(bounds,
                           -90, getDisplayPercent() * 360,
                           false,
                           paint);
        }
    }

    /**
     * Rounds up to the next multiple of five strictly above the value, capped at 95 until exactly
     * 100: 37 gives (1+7)*5 = 40, so 0.40; 40 gives 45; 94 gives 95; 97 or anything over 100 gives
     * 0.95; 100 gives 1.0.
     */
    public float getDisplayPercent() {
        int result;

        if (percentage == 0) {
            result = 0;
        } else if (percentage == 100) {
            result = 100;
        } else if (percentage < 95) {
            result = (1 + (percentage / 5)) * 5;
        } else {
            result = 95;
        }

        return (float) result / 100f;
    }

    /**
     * Truncates toward zero, so 37.9 is stored as 37, then invalidates so onDraw runs with the new
     * value.
     */
    public void setDrawPercentage(float percentage) {
        this.percentage = (int) percentage;
        invalidate();
    }

    public void setPercentage(float percentage) {
        setDrawPercentage(percentage);
    }
}
