/*
 * Draws one line of text centred inside its bounds and reports an intrinsic size built from the
 * measured text bounds and the padding. Text bounds are measured lazily with the paint and cached
 * until setText changes the text. Content bounds are the drawable bounds shrunk by padding,
 * recomputed on every bounds or padding change. The paint is always centre-aligned, so draw passes
 * the content centre as the x coordinate.
 */
package com.welveza.android.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.text.TextPaint;
import android.text.TextUtils;

import com.welveza.android.text.font.FontManager;

/**
 * A simple drawable for text elements that will provide intrinsic height and width based on the
 * text bounds.
 */
public class TextDrawable extends Drawable {

    /**
     * Cached result of measureTextBounds, valid only while textBoundsStale is false.
     */
    @NonNull private final Rect textBounds = new Rect();

    @NonNull private final Rect padding = new Rect();
    @Nullable private String text;
    /**
     * Starts true so the first size query or draw measures on demand; setText is the only place
     * that sets it again.
     */
    private boolean textBoundsStale = true;

    /**
     * Bounds minus padding, or the whole bounds when padding would leave a negative width or
     * height.
     */
    private final Rect contentBounds = new Rect();
    private final TextPaint paint;

    public TextDrawable(Context context, @StyleRes int textAppearance) {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // FontManager.get throws if the manager has not been initialised, so that must happen
        // before this constructor runs.
        FontManager.get().applyFont(context, paint, textAppearance);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public TextDrawable(Paint paint) {
        // Builds a new TextPaint from the given paint, so changes to the caller's paint afterwards
        // do not reach this drawable.
        this.paint = new TextPaint(paint);
        this.paint.setTextAlign(Paint.Align.CENTER);
    }

    public TextDrawable(Context context, @StyleRes int textAppearance, @Nullable String text) {
        this(context, textAppearance);
        this.text = text;
    }

    @Nullable public String getText() {
        return text;
    }

    public void setText(@Nullable String text) {
        // TextUtils.equals treats two nulls as equal, so setting the same text again skips
        // re-measuring and redrawing.
        if (!TextUtils.equals(this.text, text)) {
            this.text = text;
            textBoundsStale = true;
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Recomputes content bounds for the new bounds with the current padding, without calling
        // invalidateSelf itself.
        updateContentBounds(false);
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(this.padding);
        return true;
    }

    /**
     * Padding setters recompute content bounds and redraw but leave the cached text bounds alone,
     * since padding does not change the text measurement.
     */
    public void setPadding(Rect p) {
        padding.set(p);
        updateContentBounds(true);
    }

    public void setPaddingLeft(int left) {
        padding.left = left;
        updateContentBounds(true);
    }

    public void setPaddingTop(int top) {
        padding.top = top;
        updateContentBounds(true);
    }


    public void setPaddingRight(int right) {
        padding.right = right;
        updateContentBounds(true);
    }

    public void setPaddingBottom(int bottom) {
        padding.bottom = bottom;
        updateContentBounds(true);
    }

    @Override
    public int getIntrinsicHeight() {
        return measureTextBounds().height() + padding.height();
    }


    @Override
    public int getIntrinsicWidth() {
        return measureTextBounds().width() + padding.width();
    }

    @Override
    public void draw(Canvas canvas) {
        // Refreshes the cache first because the baseline offset below reads textBounds, which may
        // be stale after setText.
        measureTextBounds();
        if (text != null) {
            // Text bounds are relative to the baseline, with a negative top. Subtracting their
            // centre puts the text's visual centre on the content bounds' centre. Example: bounds centre
            // 50, text top -10, bottom 2, so the baseline lands at 54.
            canvas.drawText(text, contentBounds.exactCenterX(), contentBounds.exactCenterY() - textBounds.exactCenterY(), paint);
        }
    }

    @Override
    public int getOpacity() {
        // Translucent because only the glyphs are painted and the rest of the bounds stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Unchanged alpha skips the redraw.
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * Uses the paint's current font and size; null text gives empty bounds, so the text adds zero
     * to the intrinsic size.
     */
    @NonNull
    private Rect measureTextBounds() {
        if (textBoundsStale) {
            if (text != null) {
                paint.getTextBounds(text, 0, text.length(), textBounds);
            } else {
                textBounds.setEmpty();
            }
            textBoundsStale = false;
        }
        return textBounds;
    }

    /**
     * Example: bounds 0,0,100,50 with padding 10 on each side give 10,10,90,40. With left padding
     * 60 and right 50, width is 40 - 60 = -10, so the full bounds are used instead; a width of
     * exactly zero is kept.
     */
    private void updateContentBounds(boolean invalidate) {
        contentBounds.set(getBounds());
        contentBounds.left += padding.left;
        contentBounds.right -= padding.right;
        contentBounds.top += padding.top;
        contentBounds.bottom -= padding.bottom;
        if(contentBounds.height() < 0 || contentBounds.width() < 0) {
            contentBounds.set(getBounds());
        }
        if(invalidate) {
            invalidateSelf();
        }
    }
}
