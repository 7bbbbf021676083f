package com.welveza.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard and clipboard utility class.
 */
public class KeyboardUtil {

    /**
     * Static helpers only; cannot be instantiated.
     */
    private KeyboardUtil() {}

    /**
     * Obtain the {@link android.view.inputmethod.InputMethodManager} for the device in order to
     * interact with the input method services.
     * @param context The context to use for retrieving the service.
     * @return The IME Service Manager.
     */
    public static InputMethodManager getInputMethodService(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Shows the soft keyboard, similar to {@link #showSoftKeyboard(android.view.View,
     * boolean)} with {@code explicitRequest} set to true.
     * @param focusView The view that needs focus, usually a text field.
     */
    public static boolean showSoftKeyboard(final View focusView) {
        return showSoftKeyboard(focusView, true);
    }

    /**
     * Attempts to show the soft keyboard for show focused on the given View.
     * @param focusView The View that needs focus, usually a text field.
     * @param explicitRequest Whether or not this request was explicitly requested, or the result
     * of the user implicitly calling an action on the view that requires the keyboard to be shown.
     * @return True if the request succeeded.
     */
    public static boolean showSoftKeyboard(final View focusView, final boolean explicitRequest) {
        // A flag of 0 marks an explicit request and SHOW_IMPLICIT an implicit one. That difference
        // decides whether a later HIDE_IMPLICIT_ONLY can hide it.
        return getInputMethodService(focusView.getContext()).showSoftInput(focusView, explicitRequest ? 0 : InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the active keyboard by requesting the current Window's focused view.  This is similar to
     * calling {@link #hideSoftKeyboard(android.content.Context, boolean)} with the {@code explicitRequest}
     * set to true.
     * @param context Expects an {@link android.app.Activity} context.
     */
    public static void hideSoftKeyboard(final Context context) {
        hideSoftKeyboard(context, true);
    }

    /**
     * Hides the active keyboard by requesting the current Window's focused view.
     * @param context Expects an {@link android.app.Activity} context.
     * @param explicitRequest Whether or not this request was explicitly requested, or the result
     * of the user implicitly calling an action on the view that requires the keyboard to be shown.
     */
    public static void hideSoftKeyboard(final Context context, final boolean explicitRequest) {
        // try to determine the current view.
        if (context instanceof Activity) {
            // With no focused view, nothing is hidden.
            View focusView = ((Activity) context).getCurrentFocus();
            if (focusView != null) {
                hideSoftKeyboard(focusView, explicitRequest);
            }
            // otherwise there is no focused view to hide the soft keyboard from.
        }
        // a non-Activity context has no focused view.
    }

    /**
     * Provides the same functionality as {@link #hideSoftKeyboard(android.content.Context)}, but
     * you already have the focusView this time.
     * @param focusView The view you had focused via {@link #showSoftKeyboard(android.view.View)} that
     * you now wish to hide.
     */
    public static void hideSoftKeyboard(final View focusView) {
        hideSoftKeyboard(focusView, true);
    }

    /**
     * Provides the same functionality as {@link #hideSoftKeyboard(android.content.Context)}, but
     * you already have the focusView this time.
     * @param focusView The view that needs focus, usually a text field.
     * @param explicitRequest Whether or not this request was explicitly requested, or the result
     * of the user implicitly calling an action on the view that requires the keyboard to be shown.
     */
    public static void hideSoftKeyboard(final View focusView, final boolean explicitRequest) {
        // With HIDE_IMPLICIT_ONLY, the keyboard is hidden only if it was not shown explicitly; 0
        // hides it in either case.
        getInputMethodService(focusView.getContext()).hideSoftInputFromWindow(focusView.getWindowToken(), explicitRequest ? 0 : InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Monitors the size of the Window in order to detect when the soft keyboard has opened / closed.
     * @param targetView The view you want to use to calculate the soft keyboard visibility. Its
     * Activity Content View is used for the measurements, so any view from your Activity can be
     * passed in order to register a listener.
     * @param watcher The SoftKeyboardVisibilityWatcher will want to know when the soft keyboard
     * changes from closed to opened, or opened to closed.
     * @return The listener registered for your given view.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener addSoftKeyboardObserver(final View targetView, final SoftKeyboardVisibilityWatcher watcher) {
        // The listener is attached to the Activity content view. Remove it with
        // removeKeyboardGlobalLayoutListener, passing a view of the same Activity.
        return observeKeyboard(ActivityUtil.getContentView(targetView), watcher);
    }

    /**
     * Monitors the size of the Window in order to detect when the soft keyboard has opened / closed.
     * @param window The to base your observing on.
     * @param watcher The SoftKeyboardVisibilityWatcher will want to know when the soft keyboard
     * changes from closed to opened, or opened to closed.
     * @return The listener registered for your given window.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener addSoftKeyboardObserver(final Window window, final SoftKeyboardVisibilityWatcher watcher) {
        return observeKeyboard(ActivityUtil.getContentView(window), watcher);
    }

    private static ViewTreeObserver.OnGlobalLayoutListener observeKeyboard(final View view, final SoftKeyboardVisibilityWatcher watcher) {
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -2, which is neither 0 nor KEYBOARD_HEIGHT_NOT_SUPPORTED, so the first
            // layout pass reports the initial state.
            private int lastHeight = -2;
            @Override
            public void onGlobalLayout() {
                int keyboardHeight = computeKeyboardHeight(view);
                if (keyboardHeight != lastHeight) {
                    // The height changed, notify watcher.
                    lastHeight = keyboardHeight;
                    // Only positive heights count as visible; both 0 and
                    // KEYBOARD_HEIGHT_NOT_SUPPORTED report hidden.
                    watcher.onKeyboardHeightChanged(keyboardHeight > 0, keyboardHeight);
                }
            }
        };
        // The listener stays registered until it is removed, and the returned reference is needed
        // to remove it.
        view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        return globalLayoutListener;
    }

    /**
     * If an {@link android.app.Activity} is available to the given view, attempts to calculate
     * the height of the soft keyboard.
     * @param view A view of the current layout to help determine the height of the window and what
     * portion of the window is the keyboard.
     * @return The height of the keyboard if determined successfully, 0 if no keyboard is showing
     * or {@link #KEYBOARD_HEIGHT_NOT_SUPPORTED} if unable to compute the keyboard height.
     */
    public static int getKeyboardHeight(View view) {
        return computeKeyboardHeight(ActivityUtil.getContentView(view));
    }

    /**
     * @return The height of the keyboard if determined successfully, 0 if no keyboard is showing
     * or {@link #KEYBOARD_HEIGHT_NOT_SUPPORTED} if unable to compute the keyboard height.
     */
    public static int getKeyboardHeight(Window window) {
        return computeKeyboardHeight(ActivityUtil.getContentView(window));
    }

    private static int computeKeyboardHeight(View view) {
        // Window attributes are read through an Activity cast. A null view or a non-Activity
        // context therefore yields KEYBOARD_HEIGHT_NOT_SUPPORTED.
        if (view == null || !(view.getContext() instanceof Activity)) {
            return KEYBOARD_HEIGHT_NOT_SUPPORTED;
        }
        return computeKeyboardHeightByRootView(view);
    }

    /**
     * Compares the root view with the given parent view to determine how much of the window is
     * taken by the keyboard.
     * @param parentView The view whose Activity hosts the keyboard, used for the measurements.
     * @return The 'keyboard height' if visible and successfully detected, 0 if it is not visible,
     * or {@link #KEYBOARD_HEIGHT_NOT_SUPPORTED} if the visible display frame has a negative top.
     */
    private static int computeKeyboardHeightByRootView(View parentView) {
        final Context context = parentView.getContext();
        final View rootView = parentView.getRootView();

        final boolean isPortrait = DisplayUtil.isInPortraitMode(parentView.getResources());
        final int locationYInWindow = ViewUtil.getLocationInWindow(parentView).y;

        int keyboardHeight;
        // Test that is true only when the adjust bits of softInputMode equal ADJUST_RESIZE.
        if ((((Activity)context).getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            // The view was resized to fit above the keyboard, so we need to actually determine its
            // height instead.

            keyboardHeight = locationYInWindow + (isPortrait ? DisplayUtil.getNavigationBarSize(context) : 0);

            // Example: root 1920, parent 1000, parent top at 75 and a portrait navigation bar of
            // 126 give 1920 - 1000 - 75 - 126 = 719. This branch has no clamp.
            return rootView.getHeight() - parentView.getHeight() - keyboardHeight;

        } else {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);

            // A negative top cannot be measured against.
            if (r.top < 0) {
                return KEYBOARD_HEIGHT_NOT_SUPPORTED;
            }

            // Offset of the visible frame relative to the view's position in the window.
            keyboardHeight = r.top > 0 ? r.top - locationYInWindow : 0;

            // With a translucent navigation bar the content extends beneath it, so its height is
            // added in portrait. The flag exists from KitKat.
            if (isPortrait && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (((Activity)context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) {
                keyboardHeight += DisplayUtil.getNavigationBarSize(context);
            }
            // Example: a parent 1800 high, an offset of 0 and a visible frame 1100 high give 700.
            // The clamp at 0 makes a frame taller than the view report no keyboard.
            keyboardHeight = Math.max(0, parentView.getHeight() - keyboardHeight - r.height());
        }
        return keyboardHeight;
    }

    public static void removeKeyboardGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Removes the listener from the content view, the same view that observeKeyboard attached
        // it to.
        ViewUtil.removeOnGlobalLayoutListener(ActivityUtil.getContentView(view), listener);
    }

    /**
     * Copies text to the clipboard.
     * @param text The text to copy to the clipboard!
     */
    @SuppressLint("NewApi")
    public static void setClipboardText(Context context, String label, String text) {
        // The clip label is used only from Honeycomb on; the older text clipboard takes the text
        // alone.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Gets a handle to the clipboard service.
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Creates a new text clip to put on the clipboard
            android.content.ClipData clip = android.content.ClipData.newPlainText(label, text);
            // Set the clipboard's primary clip.
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }


    /**
     * The interface Watcher to detect keyboard height changes.
     * @see #addSoftKeyboardObserver(android.view.View, SoftKeyboardVisibilityWatcher)
     */
    public interface SoftKeyboardVisibilityWatcher {
        void onKeyboardHeightChanged(boolean visible, int estimatedKeyboardHeight);
    }

    /**
     * Sentinel returned when the keyboard height cannot be measured.
     */
    public static final int KEYBOARD_HEIGHT_NOT_SUPPORTED = -1;
}
