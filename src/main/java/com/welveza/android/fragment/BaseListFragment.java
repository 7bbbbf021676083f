/*
 * Base list fragment that inflates the layout from layoutResId and records whether this is the
 * first display. Unlike BaseFragment, the flag depends only on the latest onCreate: any saved
 * state makes it false, and pausing does not clear it.
 */
package com.welveza.android.fragment;

import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welveza.android.util.ViewUtil;

public abstract class BaseListFragment extends FlavouredListFragment {
    private boolean firstDisplay; // Whether this fragment is being displayed for the first time

    protected abstract @LayoutRes int layoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstDisplay = savedInstanceState == null; // If the savedstate is null, this is the first display
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutResId(), container, false);
    }

    protected <T extends View> T findView(@IdRes int id) {
        View content = getView();
        if (content == null) {
            throw new IllegalStateException("Can only be called after onCreateView()");
        }
        return ViewUtil.findView(content, id);
    }

    public boolean isFirstDisplay() {
        // Returns false before onCreate, since the primitive field defaults to false.
        return firstDisplay;
    }

    /**
     * Returns an empty Bundle when no arguments exist; only with create true is it stored as the
     * fragment's arguments.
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
