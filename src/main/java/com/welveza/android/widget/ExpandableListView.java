/*
 * Extends the platform expandable list so a ListViewHelper gets every touch and scroll event. Each
 * constructor registers this view as the framework's scroll listener, and setOnScrollListener only
 * stores the caller's listener. Scroll callbacks then reach the helper first and the caller's
 * listener second, while fling ending and vertical scroll listeners are handled by the helper.
 */
package com.welveza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.welveza.android.widget.support.ListViewHelper;

public class ExpandableListView extends android.widget.ExpandableListView implements AbsListView.OnScrollListener, ListViewHelper.ListViewInterface {
    private AbsListView.OnScrollListener scrollListener;
    private final ListViewHelper helper = new ListViewHelper(this);

    public ExpandableListView(Context context) { super(context); super.setOnScrollListener(this); }
    public ExpandableListView(Context context, AttributeSet attrs) { super(context, attrs); super.setOnScrollListener(this); }
    public ExpandableListView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); super.setOnScrollListener(this); }

    /**
     * When the helper reports the event as handled, the superclass never dispatches it, so child
     * views and list scrolling do not receive it.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) { return helper.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev); }
    @Override public void endFling() { helper.endFling(); }
    @Override public void setOnScrollListener(AbsListView.OnScrollListener listener) { this.scrollListener = listener; }

    @Override public void addVerticalScrollListener(VerticalScrollListener listener) { helper.addVerticalScrollListener(listener); }
    @Override public void removeVerticalScrollListener(VerticalScrollListener listener) { helper.removeVerticalScrollListener(listener); }

    @Override public void onScrollStateChanged(AbsListView absListView, int scrollState) { helper.onScrollStateChanged(absListView, scrollState); if (scrollListener != null) scrollListener.onScrollStateChanged(absListView, scrollState); }
    @Override public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) { helper.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount); if (scrollListener != null) scrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount); }
}
