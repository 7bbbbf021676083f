/*
 * Scroll view that reports vertical scroll deltas, flings and scroll-state changes (idle, touch
 * scroll, fling) to registered listeners. Touch events set the touching and flinging flags, scroll
 * changes during a touch move the state to touch scroll, and fling moves it to fling. Idle is
 * reached either one frame after the finger lifts without a fling, or once a delayed check finds
 * the scroll position unchanged.
 */
package com.welveza.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView.OnScrollListener;

import java.util.ArrayList;

public class ScrollView extends android.widget.ScrollView {

    /**
     * Listeners are called from last to first, so one may remove itself during its callback
     * without another being skipped.
     */
    private final ArrayList<VerticalScrollListener> verticalScrollListeners = new ArrayList<>();
    private boolean touching, flinging;
    private int lastScrollY;
    private final ScrollHandler scrollHandler = new ScrollHandler();
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addVerticalScrollListener(VerticalScrollListener l) {
        verticalScrollListeners.add(l);
    }

    public void removeVerticalScrollListener(VerticalScrollListener l) {
        verticalScrollListeners.remove(l);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Listeners get the signed change in y: scrolling from 100 to 140 reports 40, and then
        // moving back to 120 reports -20.
        if (lastScrollY != t) {
            int dt = t - lastScrollY;
            lastScrollY = t;
            if (touching) {
                setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }
            for (int i = verticalScrollListeners.size() - 1; i >= 0; i--) {
                verticalScrollListeners.get(i).onScrollYChanged(dt);
            }
            scrollHandler.scheduleCheck(t);
        }
    }

    protected void onScrollStateChanged(int newScrollState) {
        for (int i = verticalScrollListeners.size() - 1; i >= 0; i--) {
            verticalScrollListeners.get(i).onScrollStateChanged(newScrollState);
        }
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        flinging = true;
        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
        for (int i = verticalScrollListeners.size() - 1; i >= 0; i--) {
            verticalScrollListeners.get(i).onFling(velocityY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                flinging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                // Wait 1 frame to see if the scroll state changes to fling before resetting it to idle
                post(new Runnable() {
                    @Override
                    public void run() {
                        // If a fling started or a new touch began during that frame, the state is
                        // left alone.
                        if (!flinging && !touching) {
                            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                        }
                    }
                });
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void setScrollState(int newScrollState) {
        // Listeners are notified only when the state actually changes.
        if (newScrollState != scrollState) {
            if (newScrollState != OnScrollListener.SCROLL_STATE_IDLE &&
                    newScrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL &&
                    newScrollState != OnScrollListener.SCROLL_STATE_FLING) {
                throw new IllegalArgumentException("Scroll state not valid");
            }
            // Reaching idle ends both the touch and the fling.
            if (newScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                flinging = false;
                touching = false;
            }
            scrollState = newScrollState;
            onScrollStateChanged(scrollState);
        }
    }

    /**
     * Detects the end of scrolling. Each scroll change restarts a 50 ms wait; when it fires with
     * no touch in progress, an unchanged position sets the state to idle, while a moved position
     * is checked again after 5 ms. A message that arrives during a touch does nothing, and the
     * next scroll change schedules a new check.
     */
    private class ScrollHandler extends Handler {

        private int lastHandledScrollY;

        void scheduleCheck(int scrollY) {
            // A y that is already scheduled is not rescheduled, so repeated calls at the same
            // position keep the original timer.
            if (lastHandledScrollY != scrollY) {
                lastHandledScrollY = scrollY;
                removeMessages(0);
                sendEmptyMessageDelayed(0, 50L);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (!touching) {
                int newScrollY = getScrollY();
                if (lastHandledScrollY == newScrollY) {
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                } else {
                    lastHandledScrollY = newScrollY;
                    removeMessages(0);
                    sendEmptyMessageDelayed(0, 5L);
                }
            }
        }
    }
}
