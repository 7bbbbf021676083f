package com.welveza.android.mvp;

import android.os.Bundle;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

/**
 * Base presenter class, meant to be subclassed by Presenter classes
 * for use with {@link MvpActivity} or {@link MvpFragment}
 *
 * @param <View>  The MvpView that is using the Presenter.
 */
public abstract class MvpPresenter<View> {

    /**
     * Shared by every presenter in the process and guarded by the synchronized methods. Listeners
     * are never removed, and registering the same listener twice keeps one entry.
     */
    private static final Set<OnDetachListener> globalDetachListeners = new HashSet<>();

    public static synchronized void registerGlobalOnDetachListener(final OnDetachListener listener) {
        globalDetachListeners.add(listener);
    }

    /**
     * Runs on every detachView, even with no view attached, and on each model set in
     * MvpRecycledPresenter while attached.
     */
    private static synchronized void dispatchPresenterDetached(final MvpPresenter presenter) {
        for(final OnDetachListener listener : globalDetachListeners) {
            listener.onPresenterDetached(presenter);
        }
    }

    protected View view;
    /**
     * Stays true until onRestoreState or the first detachView. It marks a fresh start, not the
     * first attachView call.
     */
    private boolean firstAttach = true;

    /**
     * Lifecycle event called when the Presenter needs to restore its state
     *
     * @param savedInstanceState The saved instance state that you need to
     *                           read from.
     */
    @CallSuper
    public void onRestoreState(@NonNull final Bundle savedInstanceState) {
        // onRestoreState indicates that it is not our first attach :)
        firstAttach = false;
    }

    /**
     * Attaches the View to the Presenter and calls {@link #onViewAttached()}
     * if the preconditions for it are met.
     *
     * @param view The instance of {@link View} to attach
     */
    public final void attachView(final View view) {
        // Re-attaching the same view is a no-op, so onViewAttached runs once per distinct view.
        // Passing null clears the view without calling onViewAttached. Replacing one view with
        // another does not call onViewDetached for the old one.
        if(this.view != view) {
            this.view = view;
            if (canInvokeOnViewAttached()) {
                onViewAttached();
            }
        }
    }

    /**
     * Detach the View from the Presenter
     */
    public final void detachView() {
        // The flag is cleared and the listeners are notified before onViewDetached, and both
        // happen even when no view is attached.
        firstAttach = false;
        notifyDetachListeners();
        if(view != null) {
            onViewDetached(view);
            view = null;
        }
    }

    /**
     * Did we AT LEAST attach (non-null) the View?
     *
     * @return whether or not a view is attached to the Presenter
     */
    protected boolean isViewAttached() {
        return view != null;
    }

    /**
     * Check to see if this is the Presenter's first attach,
     * for the purpose of stopping on-first-display actions
     *
     * @return false once the state was restored or the view was detached
     */
    protected boolean isFirstAttach() {
        return firstAttach;
    }

    /**
     * Check to see if we have met all the required preconditions
     * (ex. non-null View and NOT NULL model against
     * {@link MvpRecycledPresenter}) and should call onViewAttached
     *
     * @return whether or not you should invoke onViewAttached
     */
    boolean canInvokeOnViewAttached() {
        // Package-private hook; MvpRecycledPresenter widens it to protected and also requires a
        // model.
        return isViewAttached();
    }

    void notifyDetachListeners() { dispatchPresenterDetached(this); }

    /**
     * Lifecycle method called when a view has been attached
     * and the view is safe to be used in the Presenter.
     */
    protected abstract void onViewAttached();

    /**
     * Called when the view saves its instance state to allow you
     * to store your persistent data in the bundle.
     *
     * @param savedInstanceState the Bundle in which to include state
     */
    public void onSaveState(@NonNull final Bundle savedInstanceState) {}

    /**
     * Override to customize handling the back button
     *
     * @return true if you have handled the back button event, false otherwise
     */
    @CallSuper
    public boolean handleBack() { return false; }

    /**
     * Lifecycle method called before the view is detached from the Presenter
     *
     * @param view The view being detached from the Presenter
     */
    protected void onViewDetached(@NonNull final View view) {}

    /**
     * Receives the presenter before its onViewDetached runs.
     */
    public interface OnDetachListener {
        void onPresenterDetached(MvpPresenter presenter);
    }
}
