/*
 * Detects taps on a TextView's compound drawables and reports the side that was clicked to a
 * listener. On ACTION_DOWN it tests the left, top, right and bottom touch rectangles in that order
 * and remembers the first one that holds the touch, consuming the event only if one matched. On
 * ACTION_UP it fires that side's callback only if the finger is still inside the same rectangle.
 * Each rectangle is rebuilt from the drawable's current size and the view's size and padding,
 * centered along the padded edge for that side and grown by extraTouchPadding. ACTION_CANCEL
 * clears the remembered side, and events on views that are not TextViews are ignored.
 */
package com.welveza.android.widget.support;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welveza.android.util.ViewUtil;

public class CompoundDrawableTouchDetector implements View.OnTouchListener {
    // compound drawable positions
    private static final int LEFT = 0;
    private static final int TOP = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 3;

    private final CompoundDrawableTouchListener listener;
    /**
     * Side pressed by the current gesture, or -1 for none; set on down and read on up.
     */
    private int touchedDrawable = -1;
    /**
     * Pixels added to every side of each touch rectangle; a negative value shrinks them instead.
     */
    private int extraTouchPadding = 0;

    public CompoundDrawableTouchDetector(CompoundDrawableTouchListener listener) {
        this.listener = listener;
    }

    public void setExtraTouchPadding(int padding) {
        this.extraTouchPadding = padding;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof TextView)) {
            return false;
        }
        final TextView textView = (TextView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reset first so a side left over from an earlier gesture cannot leak into this
                // one.
                touchedDrawable = -1;
                // When padded rectangles overlap, this order decides which side wins: left, then
                // top, then right, then bottom.
                if (inBounds(event, getTouchBounds(textView, LEFT))) {
                    touchedDrawable = LEFT;
                } else if (inBounds(event, getTouchBounds(textView, TOP))) {
                    touchedDrawable = TOP;
                } else if (inBounds(event, getTouchBounds(textView, RIGHT))) {
                    touchedDrawable = RIGHT;
                } else if (inBounds(event, getTouchBounds(textView, BOTTOM))) {
                    touchedDrawable = BOTTOM;
                }
                // Returning true only on a hit makes this listener receive the rest of the
                // gesture; on a miss the view handles the touch as usual.
                return touchedDrawable != -1;
            case MotionEvent.ACTION_UP:
                if (touchedDrawable == -1) {
                    break;
                }
                // A release outside the pressed side's rectangle is not a click and falls through
                // to return false.
                if (inBounds(event, getTouchBounds(textView, touchedDrawable))) {
                    switch (touchedDrawable) {
                        case LEFT:
                            listener.onLeftDrawableClicked(v);
                            return true;
                        case TOP:
                            listener.onTopDrawableClicked(v);
                            return true;
                        case RIGHT:
                            listener.onRightDrawableClicked(v);
                            return true;
                        case BOTTOM:
                            listener.onBottomDrawableClicked(v);
                            return true;
                        default:
                            return false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                touchedDrawable = -1;
                break;
        }
        return false;
    }

    public boolean inBounds(MotionEvent event, Rect bounds) {
        // Coordinates are truncated to ints; a null rectangle, meaning no drawable on that side,
        // never matches.
        return bounds != null && bounds.contains((int) event.getX(), (int) event.getY());
    }

    private Rect getTouchBounds(TextView textView, int drawableIndex) {
        final Drawable d = getCompoundDrawable(textView, drawableIndex);
        if (d == null) {
            return null;
        }
        // Only the drawable's width and height are used; its position is recomputed below from the
        // view.
        final Rect bounds = new Rect(d.getBounds());
        final int x, y, r, b;
        switch (drawableIndex) {
            case LEFT:
                x = textView.getPaddingLeft();
                // Example: view height 100, top and bottom padding 10, drawable height 20 gives y
                // = 10 + 80/2 - 10 = 40 and b = 60, so the drawable is centered in the padded
                // height.
                y = textView.getPaddingTop() + (textView.getHeight() - textView.getPaddingBottom() - textView.getPaddingTop()) / 2 - bounds.height() / 2;
                r = x + bounds.width();
                b = y + bounds.height();
                break;
            case TOP:
                x = textView.getPaddingLeft() + (textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight()) / 2 - bounds.width() / 2;
                y = textView.getPaddingTop();
                r = x + bounds.width();
                b = y + bounds.height();
                break;
            case RIGHT:
                // The right rectangle sits against the right padding edge, and the bottom one
                // against the bottom padding edge.
                x = textView.getWidth() - textView.getPaddingRight() - bounds.width();
                y = textView.getPaddingTop() + (textView.getHeight() - textView.getPaddingBottom() - textView.getPaddingTop()) / 2 - bounds.height() / 2;
                r = x + bounds.width();
                b = y + bounds.height();
                break;
            case BOTTOM:
                x = textView.getPaddingLeft() + (textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight()) / 2 - bounds.width() / 2;
                y = textView.getHeight() - textView.getPaddingBottom() - bounds.height();
                r = x + bounds.width();
                b = y + bounds.height();
                break;
            default:
                return null;
        }
        final Rect rect = new Rect(x, y, r, b);
        if (extraTouchPadding != 0) {
            // A negative inset enlarges the rectangle: padding 8 turns a 20x20 area into 36x36.
            rect.inset(-extraTouchPadding, -extraTouchPadding);
        }
        return rect;
    }

    private Drawable getCompoundDrawable(TextView textView, int drawableIndex) {
        switch (drawableIndex) {
            case LEFT:
                return ViewUtil.getCompoundDrawableLeft(textView);
            case TOP:
                return ViewUtil.getCompoundDrawableTop(textView);
            case RIGHT:
                return ViewUtil.getCompoundDrawableRight(textView);
            case BOTTOM:
                return ViewUtil.getCompoundDrawableBottom(textView);
            default:
                return null;
        }
    }

    /**
     * No-op callbacks, so a subclass overrides only the sides it cares about.
     */
    @SuppressWarnings("WeakerAccess")
    public static class SimpleCompoundDrawableTouchListener implements CompoundDrawableTouchListener {

        @Override
        public void onLeftDrawableClicked(View textView) {

        }

        @Override
        public void onRightDrawableClicked(View textView) {

        }

        @Override
        public void onTopDrawableClicked(View textView) {

        }

        @Override
        public void onBottomDrawableClicked(View textView) {

        }
    }

    /**
     * Each callback receives the touched view that the detector was attached to.
     */
    public interface CompoundDrawableTouchListener {
        void onLeftDrawableClicked(View textView);

        void onRightDrawableClicked(View textView);

        void onTopDrawableClicked(View textView);

        void onBottomDrawableClicked(View textView);
    }
}
