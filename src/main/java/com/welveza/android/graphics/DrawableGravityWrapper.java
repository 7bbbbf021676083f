/*
 * Draws a wrapped drawable shifted toward an edge of the canvas chosen by Android Gravity flags,
 * and forwards almost every other Drawable call straight to that inner drawable. Nearly all state,
 * bounds, tint, alpha and size queries go to the inner drawable, so the wrapper can stand in for
 * it wherever a Drawable is accepted. Only draw behaves differently: it translates the canvas by
 * offsets that updateOffsets derives from the canvas size, the inner drawable's intrinsic size,
 * the gravity and the gravity offset. The setters and draw keep those offsets current, and draw
 * recomputes them only when the canvas size changes.
 */
package com.welveza.android.graphics;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.annotation.NonNull;
import android.view.Gravity;

public class DrawableGravityWrapper extends Drawable {

    /**
     * The drawable that is drawn and that receives all forwarded calls. The constructor takes over
     * its callback.
     */
    public final Drawable drawable;

    /**
     * Raw Gravity flags. The default of 0 matches neither the vertical nor the horizontal branch
     * in updateOffsets, so the drawable is not shifted.
     */
    private int gravity;
    private int gravityOffset;

    /**
     * Canvas size from the last draw. updateOffsets reads these fields, so a setter called before
     * any draw computes offsets against a 0x0 canvas.
     */
    private int canvasHeight;
    private int canvasWidth;
    private float offsetX;
    private float offsetY;

    public DrawableGravityWrapper(final Drawable drawable) {
        this(drawable, 0, 0);
    }

    public DrawableGravityWrapper(final Drawable drawable, final int gravity, final int offset) {
        this.drawable = drawable;
        this.gravity = gravity;
        this.gravityOffset = offset;

        // Invalidation and scheduling requests from the inner drawable are passed up with the
        // wrapper as the source, because the host holds a reference to the wrapper and not to the
        // inner drawable. They are dropped while the wrapper has no callback.
        drawable.setCallback(new Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                Callback callback = DrawableGravityWrapper.this.getCallback();
                if(callback != null)
                    callback.invalidateDrawable(DrawableGravityWrapper.this);
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                Callback callback = DrawableGravityWrapper.this.getCallback();
                if(callback != null)
                    callback.scheduleDrawable(DrawableGravityWrapper.this, what, when);
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                Callback callback = DrawableGravityWrapper.this.getCallback();
                if(callback != null)
                    callback.unscheduleDrawable(DrawableGravityWrapper.this, what);
            }
        });

        // Starts the wrapper with the inner drawable's current bounds, so both objects share one
        // bounds rectangle from the start.
        setBounds(drawable.getBounds());
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // Every bounds change is mirrored onto the inner drawable. It therefore fills the same
        // rectangle, and only draw's translation separates the two.
        drawable.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);

        drawable.setBounds(bounds);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Rect getDirtyBounds() {
        return drawable.getDirtyBounds();
    }

    @Override
    public int getChangingConfigurations() {
        return drawable.getChangingConfigurations();
    }

    @Override
    public void setChangingConfigurations(int configs) {
        drawable.setChangingConfigurations(configs);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean isFilterBitmap() {
        return drawable.isFilterBitmap();
    }
    @Override
    public void setFilterBitmap(boolean filter) {
        drawable.setFilterBitmap(filter);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public int getLayoutDirection() {
        return drawable.getLayoutDirection();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean onLayoutDirectionChanged(int layoutDirection) {
        return drawable.onLayoutDirectionChanged(layoutDirection);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public int getAlpha() {
        return drawable.getAlpha();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        drawable.setColorFilter(color, mode);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTint(int tintColor) {
        drawable.setTint(tintColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTintList(ColorStateList tint) {
        drawable.setTintList(tint);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        drawable.setTintMode(tintMode);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public ColorFilter getColorFilter() {
        return drawable.getColorFilter();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setHotspot(float x, float y) {
        drawable.setHotspot(x,y);
    }

    @Override
    public void clearColorFilter() {
        drawable.clearColorFilter();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        drawable.setHotspotBounds(left, top, right, bottom);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void getHotspotBounds(Rect outRect) {
        drawable.getHotspotBounds(outRect);
    }

    @Override
    public boolean isStateful() {
        return drawable.isStateful();
    }

    @Override
    public boolean setState(int[] stateSet) {
        return drawable.setState(stateSet);
    }

    @Override
    public int[] getState() {
        return drawable.getState();
    }

    @Override
    public void jumpToCurrentState() {
        drawable.jumpToCurrentState();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return drawable.setVisible(visible, restart);
    }

    @Override
    public Drawable getCurrent() {
        return drawable.getCurrent();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean isAutoMirrored() {
        return drawable.isAutoMirrored();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void setAutoMirrored(boolean mirrored) {
        drawable.setAutoMirrored(mirrored);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void applyTheme(Resources.Theme t) {
        drawable.applyTheme(t);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean canApplyTheme() {
        return drawable.canApplyTheme();
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public Region getTransparentRegion() {
        return drawable.getTransparentRegion();
    }

    /**
     * Reports the inner drawable's size unchanged. Gravity only moves the drawing and does not
     * enlarge the wrapper.
     */
    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return drawable.getPadding(padding);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void getOutline(Outline outline) {
        drawable.getOutline(outline);
    }

    /**
     * Offsets are recomputed at once against the cached canvas size, and then a redraw is
     * requested through the forwarding callback chain.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        updateOffsets();
        invalidateSelf();
    }

    public void setGravityOffset(int gravityOffset) {
        this.gravityOffset = gravityOffset;
        updateOffsets();
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The save and restore around the translation keep the gravity shift from leaking into
        // whatever the caller draws after this drawable.
        canvas.save();

        // Offsets are cached and recomputed when the canvas size differs from the last draw or
        // when the gravity or gravity offset is set.
        // The cached size starts at 0x0, so a first 0x0 canvas keeps the setters' offsets (0 if none ran).
        if(canvas.getHeight() != canvasHeight || canvas.getWidth() != canvasWidth) {
            canvasHeight = canvas.getHeight();
            canvasWidth = canvas.getWidth();
            updateOffsets();
        }

        canvas.translate(offsetX, offsetY);

        drawable.draw(canvas);

        canvas.restore();
    }

    /**
     * Shifts the drawable by half the difference between the canvas size and its intrinsic size,
     * then moves it back inward by gravityOffset. For a canvas 100 high, an intrinsic height of 20
     * and TOP with an offset of 4, dCenterY is 50 and bCenterY is 10, so offsetY = -40 + 4 = -36.
     * With BOTTOM, offsetY = 50 - 10 - 4 = 36.
     */
    private void updateOffsets() {
        // Gravity.START masks to the LEFT value and END to RIGHT, so layout direction is ignored.
        int vGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int hGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

        float dCenterY = canvasHeight / 2f;
        float dCenterX = canvasWidth / 2f;
        // getIntrinsicHeight and getIntrinsicWidth return -1 for a drawable without an intrinsic
        // size, which gives a center of -0.5 here.
        float bCenterY = drawable.getIntrinsicHeight() / 2f;
        float bCenterX = drawable.getIntrinsicWidth() / 2f;

        if(vGravity == Gravity.TOP) {
            offsetY = -(dCenterY - bCenterY) + gravityOffset;
        } else if(vGravity == Gravity.BOTTOM) {
            offsetY = dCenterY - bCenterY - gravityOffset;
        } else {
            offsetY = 0;
        }

        if(hGravity == Gravity.LEFT) {
            offsetX = -(dCenterX - bCenterX) + gravityOffset;
        } else if(hGravity == Gravity.RIGHT) {
            // The offset is subtracted for RIGHT and added for LEFT, so a positive gravityOffset
            // always pulls the drawable inward from the chosen edge. A negative value pushes it
            // past the edge.
            offsetX = dCenterX - bCenterX - gravityOffset;
        } else {
            offsetX = 0;
        }
    }
}
