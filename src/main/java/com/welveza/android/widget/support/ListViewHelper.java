/*
 * Turns AbsListView scroll callbacks into pixel scroll deltas and fling notifications for
 * registered VerticalScrollListeners. The host forwards its touch events to dispatchTouchEvent,
 * which feeds a VelocityTracker and keeps copies of the latest down and up events, and this object
 * must be the list's OnScrollListener. onScroll compares the first visible position and its top
 * offset with the previous call. It adds cached or estimated heights for the rows scrolled past
 * and reports the difference. onScrollStateChanged posts a fling notice to the main thread when a
 * fling starts or a touch scroll ends, then forwards the new state. Listeners are called from last
 * registered to first.
 */
package com.welveza.android.widget.support;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AbsListView;

import com.welveza.android.widget.VerticalScrollListener;

import java.util.ArrayList;

public class ListViewHelper implements AbsListView.OnScrollListener {
    @SuppressWarnings("unused")
    public static final String LOG_TAG = "ListViewHelper";
    private final ArrayList<VerticalScrollListener> verticalScrollListeners = new ArrayList<VerticalScrollListener>();
    private final ListViewInterface listView;
    /**
     * Last scroll state seen; onScroll uses it to detect a scroll that starts while the helper
     * still thinks the list is idle.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Position and top offset from the previous onScroll; starting at 0 assumes the list begins at
     * its top.
     */
    private int previousFirstVisible = 0;
    private int previousChildTop = 0;
    /**
     * Posting to the main looper delivers the fling notice after the current scroll-state callback
     * has returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VelocityTracker velocityTracker;
    /**
     * Copies owned by this helper; each is recycled before being replaced and again after the
     * fling notice.
     */
    private MotionEvent downEvent;
    private MotionEvent upEvent;
    /**
     * Maps adapter position to the last height seen for that row, so rows that have left the
     * screen can still be measured.
     */
    private final SparseIntArray childHeights = new SparseIntArray();

    public ListViewHelper(ListViewInterface listView) {
        this.listView = listView;
    }

    public void addVerticalScrollListener(VerticalScrollListener l) {
        verticalScrollListeners.add(l);
    }

    public void removeVerticalScrollListener(VerticalScrollListener l) {
        verticalScrollListeners.remove(l);
    }

    /**
     * Only observes the events; returning false leaves dispatch to the host.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // 1000 gives velocity in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                }
                if (upEvent != null) {
                    upEvent.recycle();
                }
                // A copy is kept because the framework may recycle the original event after
                // dispatch.
                upEvent = MotionEvent.obtainNoHistory(ev);
                break;
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(ev);
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtainNoHistory(ev);
                break;
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, final int scrollState) {
        // A fling always counts; a touch scroll that ends straight in idle also counts, as a fling
        // with whatever velocity was tracked. The velocity is read now, because a new touch could
        // clear the tracker before the runnable runs.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING ||
                ((this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) &&
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
            final float velocity = velocityTracker == null ? 0 : velocityTracker.getYVelocity();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The saved events can be null if no touch was seen for this gesture.
                    onFling(downEvent, upEvent, velocity);
                    if (downEvent != null) {
                        downEvent.recycle();
                    }
                    if (upEvent != null) {
                        upEvent.recycle();
                    }
                    // Both fields are cleared after recycling so a later fling cannot see recycled
                    // events.
                    ListViewHelper.this.downEvent = ListViewHelper.this.upEvent = null;
                }
            });
        }
        // Stored before notifying, so calls made from listeners see the new state.
        this.scrollState = scrollState;
        for (int i = verticalScrollListeners.size() - 1; i >= 0; --i) {
            verticalScrollListeners.get(i).onScrollStateChanged(scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // TODO: figure out how to account for disappearing views
        final int top = getScrollOffset();
        // nothing changed, skip
        if (firstVisibleItem == previousFirstVisible && previousChildTop == top) {
            previousFirstVisible = firstVisibleItem;
            previousChildTop = top;
            return;
        }

        // Records the heights of the rows now on screen so later calls can measure them after they
        // scroll away.
        cacheChildHeights();
        // Fallback height for uncached rows: the first visible row's height plus a divider when it
        // is not position 0.
        final int defaultChildHeight = getFirstChildHeight();
        int scrollDelta;
        if (firstVisibleItem < previousFirstVisible) {
            // Moving toward the start. Example: row 5 at top -10 before, row 3 at top -20 now, row
            // 3 height 100, row 4 cached at 100 and no divider: -10 - 100 + 20 - 100 = -190, so
            // content moved 190 down.
            scrollDelta = previousChildTop - defaultChildHeight - top;
            for (int i = firstVisibleItem + 1; i < previousFirstVisible; ++i) {
                scrollDelta -= getChildHeight(i, defaultChildHeight);
            }
        } else if (firstVisibleItem > previousFirstVisible) {
            // Moving toward the end. Example: row 3 at top -20 and 100 high before, row 5 at top
            // -10 now, row 4 at 100: -20 + 100 + 10 + 100 = 190, so content moved 190 up.
            scrollDelta = previousChildTop + getChildHeight(previousFirstVisible, defaultChildHeight) - top;
            for (int i = previousFirstVisible + 1; i < firstVisibleItem; ++i) {
                scrollDelta += getChildHeight(i, defaultChildHeight);
            }
        } else {
            // Same first row: the delta is how far its top moved up, so a top going from 0 to -15
            // gives 15.
            scrollDelta = previousChildTop - top;
        }

        // A scroll seen while idle after a touch has been tracked is reported as the start of a
        // touch scroll, with its state callback sent first.
        if (velocityTracker != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        }
        // The flag is true only during a touch scroll; the base onScroll passes only the delta to
        // listeners.
        onScroll(scrollDelta, scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);

        this.previousFirstVisible = firstVisibleItem;
        this.previousChildTop = top;
    }

    /**
     * Hook for subclasses that want the gesture's events; listeners get the velocity truncated to
     * whole pixels per second.
     */
    protected void onFling(MotionEvent downEvent, MotionEvent upEvent, float velocity) {
        for (int i = verticalScrollListeners.size() - 1; i >= 0; --i) {
            verticalScrollListeners.get(i).onFling((int) velocity);
        }
    }

    public void onScroll(int scroll, boolean touchEvents) {
        for (int i = verticalScrollListeners.size() - 1; i >= 0; --i) {
            verticalScrollListeners.get(i).onScrollYChanged(scroll);
        }
    }

    private int getChildHeight(int position, int defaultChildHeight) {
        // -1 marks an uncached row. Every row except position 0 also counts the divider above it,
        // so a cached 80 with a divider of 2 gives 82.
        final Integer h = childHeights.get(position, -1);
        return (h != -1 ? h : defaultChildHeight) +
                (position > 0 ? listView.getDividerHeight() : 0);
    }

    private int getFirstChildHeight() {
        // Returns 0 when the list has no children.
        return listView.getChildCount() > 0 ?
                (listView.getChildAt(0).getHeight() + (listView.getFirstVisiblePosition() > 0 ? listView.getDividerHeight() : 0)) : 0;
    }

    private void cacheChildHeights() {
        final int first = listView.getFirstVisiblePosition();
        final int last = listView.getLastVisiblePosition();
        for (int i = first; i <= last; ++i) {
            // Child index is the position minus the first visible position.
            childHeights.put(i, listView.getChildAt(i - first).getHeight());
        }
    }

    private int getScrollOffset() {
        int top = 0;
        int scrolledChildren = listView.getChildCount();
        if (scrolledChildren > 0) {
            // The divider is subtracted so the offset is measured from the divider above the row,
            // matching heights that include it.
            top = listView.getChildAt(0).getTop() -
                    (listView.getFirstVisiblePosition() > 0 ? listView.getDividerHeight() : 0);
        }
        return top;
    }

    /**
     * feeds a synthetic cancel event through dispatchTouchEvent
     */
    public void endFling() {
        final long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now,
                MotionEvent.ACTION_CANCEL, 0, 0, 0);
        // The event is recycled right after, since dispatchTouchEvent keeps only copies it makes
        // itself.
        dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * This allows an implementing class to host a ListViewHelper in its own simple implementation
     */
    public interface ListViewInterface {
        void addVerticalScrollListener(VerticalScrollListener l);

        void removeVerticalScrollListener(VerticalScrollListener l);

        int getChildCount();

        /**
         * Called with indices counted from the first visible row, starting at 0.
         */
        View getChildAt(int i);

        int getFirstVisiblePosition();

        int getLastVisiblePosition();

        int getDividerHeight();

        void endFling();
    }
}
