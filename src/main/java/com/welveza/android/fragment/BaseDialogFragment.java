package com.welveza.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welveza.android.util.DisplayUtil;
import com.welveza.android.util.KeyboardUtil;
import com.welveza.android.util.ViewUtil;
import com.welveza.fragment.R;

/**
 * Dialog base that inflates layoutResId(), tracks whether this is the first display, and passes
 * cancel and dismiss on to a listening parent fragment or the activity.
 */
public abstract class BaseDialogFragment extends FlavouredDialogFragment implements DialogInterface {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first onCreate. It is true only for a first creation without saved state, and
     * false after any onPause or any later onCreate.
     */
    private Boolean firstDisplay; // Whether this fragment is being displayed for the first time

    public BaseDialogFragment() {
        // The style is set in the constructor so it is in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.DialogPlain);
    }

    protected abstract boolean forceFullscreen();
    protected abstract @LayoutRes int layoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the very first creation without a saved state counts as the first display
        firstDisplay = firstDisplay == null && savedInstanceState == null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The keyboard is hidden before the dialog content appears.
        KeyboardUtil.hideSoftKeyboard(getActivity());

        // When forced to full screen, use the largest display dimension as the minimum size of the view
        View content = createView(inflater, container);
        if (forceFullscreen()) {
            Point displaySize = DisplayUtil.getDisplaySize(getActivity(), true);

            // Both minimums take the larger side. For example, a 1080x1920 display gives 1920 for
            // both width and height, so the content covers the screen in either orientation.
            int dimension = Math.max(displaySize.x, displaySize.y);
            content.setMinimumHeight(dimension);
            content.setMinimumWidth(dimension);
        }
        return content;
    }

    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(layoutResId(), container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once paused, any later showing no longer counts as a first display.
        firstDisplay = false;
    }

    /* DialogInterface */

    /**
     * Forwards the cancellation to the parent fragment or the activity, if it listens for it.
     * @see DialogInterface.OnCancelListener#onCancel(DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Non-cancelable dialogs pass on nothing. Without an activity there is no listener to
        // tell.
        if (isCancelable() && getActivity() != null) {
            // A listening parent fragment takes precedence, and the activity is told only when the
            // parent is not a listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getParentFragment() != null
                    && getParentFragment() instanceof OnCancelListener) {
                ((OnCancelListener) getParentFragment()).onCancel(BaseDialogFragment.this);
            }
            else if (getActivity() instanceof OnCancelListener) {
                ((OnCancelListener) getActivity()).onCancel(BaseDialogFragment.this);
            }
        }
    }

    /**
     * Forwards the dismissal to the parent fragment or the activity, if it listens for it.
     * @see DialogInterface.OnDismissListener#onDismiss(DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissal is passed on whether or not the dialog is cancelable.
        super.onDismiss(dialog);
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getParentFragment() != null
                    && getParentFragment() instanceof OnDismissListener) {
                ((OnDismissListener) getParentFragment()).onDismiss(BaseDialogFragment.this);
            }
            else if (getActivity() instanceof OnDismissListener) {
                ((OnDismissListener) getActivity()).onDismiss(BaseDialogFragment.this);
            }
        }
    }

    @Override
    public void cancel() {
        // With no dialog, cancel falls back to dismiss, so cancel listeners are not called.
        Dialog d = getDialog();
        if (d != null) {
            d.cancel();
        }
        else {
            dismiss();
        }
    }

    /* end DialogInterface */

    /**
     * Returns true if the fragment has not been displayed or drawn before
     * @return true if first time
     */
    public boolean isFirstDisplay() {
        // Null means onCreate has not run yet, which counts as a first display.
        return (firstDisplay == null || firstDisplay);
    }

    /**
     * Throws while getView() is null, that is before onCreateView returns or after the view is
     * destroyed.
     */
    protected <T extends View> T findView(@IdRes int id) {
        View content = getView();
        if (content == null) {
            throw new IllegalStateException("Can only be called after onCreateView()");
        }
        return ViewUtil.findView(content, id);
    }

    /**
     * Posts to a main-looper handler, so the action runs on the UI thread even when posted from
     * another thread.
     */
    protected final boolean post(Runnable action) {
        return handler.post(action);
    }

    protected final boolean postDelayed(Runnable action, long ms) {
        return handler.postDelayed(action, ms);
    }

    /**
     * With no arguments set, this returns a new empty Bundle that is not attached, so writes to it
     * are not kept as the arguments.
     */
    protected synchronized Bundle getArgumentsSafe() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        return args;
    }
}
