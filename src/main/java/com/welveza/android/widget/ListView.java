/*
 * Adds scroll and touch tracking to a platform ListView by feeding every scroll callback and touch
 * event to a ListViewHelper, while still passing scroll callbacks on to a listener set by callers.
 * The vertical scroll listener and end-of-fling methods are delegated to the same helper.
 */
package com.welveza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.welveza.android.widget.support.ListViewHelper;

public class ListView extends android.widget.ListView implements AbsListView.OnScrollListener, ListViewHelper.ListViewInterface {

    private final ListViewHelper listViewHelper = new ListViewHelper(this);

    public ListView(Context context) {
        super(context);
        // Calls the superclass setter directly because setOnScrollListener is overridden to store
        // the caller's listener instead of registering it.
        super.setOnScrollListener(this);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public ListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    private OnScrollListener scrollListener;
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The helper is told first, then any caller listener.
        listViewHelper.onScrollStateChanged(view, scrollState);
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        listViewHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the helper reports the event as consumed, the list itself never receives it.
        return listViewHelper.dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    public void endFling() {
        listViewHelper.endFling();
    }

    @Override
    public void addVerticalScrollListener(VerticalScrollListener l) {
        listViewHelper.addVerticalScrollListener(l);
    }

    @Override
    public void removeVerticalScrollListener(VerticalScrollListener l) {
        listViewHelper.removeVerticalScrollListener(l);
    }
}
