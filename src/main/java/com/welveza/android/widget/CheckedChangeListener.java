package com.welveza.android.widget;

import android.view.View;
import android.widget.Checkable;

/**
 * A listener to track the checked status when a checkable view is altered
 */
public interface CheckedChangeListener {
    <V extends View & Checkable> void onCheckedChanged(V checkableView, boolean checked);
}
