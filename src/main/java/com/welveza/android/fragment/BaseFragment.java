/*
 * Base fragment that inflates the layout from layoutResId without attaching it to the container,
 * and tracks whether it is being shown for the first time. onCreate sets the first-display flag,
 * onPause clears it, and isFirstDisplay reads it; findView and getArgumentsSafe are helpers for
 * subclasses.
 */
package com.welveza.android.fragment;

import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welveza.android.util.ViewUtil;

public abstract class BaseFragment extends FlavouredFragment {
    /**
     * Stays null until onCreate runs, so isFirstDisplay reports true before creation.
     */
    private Boolean firstDisplay;

    protected abstract @LayoutRes int layoutResId();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the very first creation without a saved state counts as the first display
        firstDisplay = firstDisplay == null && savedInstanceState == null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutResId(), container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause ends the first display, so a later resume of this instance reports false.
        firstDisplay = false;
    }

    protected <T extends View> T findView(@IdRes int id) {
        View content = getView();
        if (content == null) {
            throw new IllegalStateException("Can only be called after onCreateView()");
        }
        return ViewUtil.findView(content, id);
    }

    /**
     * Returns true if the fragment has not been displayed or drawn before
     * @return true if first time
     */
    public boolean isFirstDisplay() {
        return (firstDisplay == null || firstDisplay);
    }

    /**
     * With create false the new empty Bundle is not set on the fragment, so values put into it are
     * lost; with create true it becomes the fragment's arguments.
     */
    protected synchronized Bundle getArgumentsSafe(boolean create) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();

            if (create) {
                setArguments(args);
            }
        }
        return args;
    }
}
