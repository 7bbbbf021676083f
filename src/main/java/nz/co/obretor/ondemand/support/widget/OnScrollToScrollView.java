/*
 * A ScrollView that reports each scroll change to an optional listener along with the vertical
 * direction. When scrolling is disabled it refuses new touch gestures. It also lists no focusable
 * views and reports focus requests for its descendants as handled without giving any child focus.
 */
package nz.co.obretor.ondemand.support.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;

public final class OnScrollToScrollView extends ScrollView {
    public interface ScrollToListener {
        enum Direction {
            UP,
            DOWN
        }
        void onScrollTo(int y, Direction direction);
    }

    private ScrollToListener scrollListener;
    private boolean scrollingEnabled = true;

    public OnScrollToScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnScrollToScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnScrollToScrollView(Context context) {
        super(context);
    }

    public void setOnScrollToListener(ScrollToListener l) {
        scrollListener = l;
    }

    @Override
    public ArrayList<View> getFocusables(int direction) {
        return new ArrayList<View>();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // A change where t equals oldt, such as a purely horizontal one, is reported as DOWN.
            scrollListener.onScrollTo(t, (t < oldt) ? ScrollToListener.Direction.UP : ScrollToListener.Direction.DOWN);
        }
    }

    public void setScrollingEnabled(boolean enabled) {
        this.scrollingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Only the initial ACTION_DOWN is refused while scrolling is disabled. Returning false
            // there means the view gets no further events of that gesture, while a gesture that
            // began while enabled keeps scrolling.
            case MotionEvent.ACTION_DOWN:
                if (scrollingEnabled) {
                    return super.onTouchEvent(ev);
                }
                // scrolling is disabled
                return false;

        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // While disabled, the down is not intercepted, so the touch stays with the children.
            // Later events of the gesture still go through the normal intercept logic.
            case MotionEvent.ACTION_DOWN:
                if (scrollingEnabled) {
                    return super.onInterceptTouchEvent(ev);
                }
                // scrolling is disabled
                return false;

        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Returning true without calling super reports focus as taken, so no descendant is given
        // focus here.
        return true;
    }
}
