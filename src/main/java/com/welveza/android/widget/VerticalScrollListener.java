package com.welveza.android.widget;

/**
 * interface to listen for changes to vertical scrolling
 */
public interface VerticalScrollListener {
    void onFling(int velocity);

    /**
     * ListViewHelper passes the change since its previous callback here, not an absolute offset.
     */
    void onScrollYChanged(int scrollY);

    void onScrollStateChanged(int scrollState);
}
