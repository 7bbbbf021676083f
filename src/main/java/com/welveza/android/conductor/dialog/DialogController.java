/*
 * Shows an inflated layout as a dialog inside a full-screen FrameLayout that a Builder pushes onto
 * a Conductor router, with OverlayChangeHandler fading it in and out. A tap on the frame outside
 * the content goes through cancel, which acts only while the "cancelable" argument is true, and
 * then through dismiss. Dismiss pops this controller and then notifies the target controller if it
 * implements the matching listener interface. The tag and the cancelable flag travel as controller
 * arguments under the keys "controllerTag" and "cancelable".
 */
package com.welveza.android.conductor.dialog;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welveza.android.conductor.util.ConductorUtil;
import com.welveza.android.util.ViewUtil;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;

import java.lang.ref.WeakReference;

/**
 * Base controller that shows the layout from {@link #layoutResId()} as a dialog over its target
 * controller. Tapping outside the dialog content cancels it, unless it was made non-cancelable.
 */
public abstract class DialogController extends Controller {

    /**
     * Fallback for findView when getView returns null; it is weak so the controller does not keep
     * a discarded view alive.
     */
    private WeakReference<View> dialogViewRef;
    /**
     * Re-read from the arguments on each attach; when false, cancel() does nothing, but dismiss()
     * still works.
     */
    private boolean cancelable;

    /**
     * The constructor used for First Time initialization only
     */
    protected DialogController() {
    }

    protected DialogController(Bundle args) {
        super(args);
    }

    @LayoutRes
    protected abstract int layoutResId();

    /**
     * Called when the view is created after
     * {@link #onCreateView(LayoutInflater, ViewGroup)} has been called
     *
     * @param view The view being bound
     */
    protected abstract void onViewCreated(@NonNull View view);

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater,
                                @NonNull ViewGroup container, @Nullable Bundle savedViewState) {
        Activity activity = getActivity();
        // The frame needs an Activity context, so creating the view before the controller has an
        // Activity fails here.
        if (activity == null) throw new IllegalStateException("Activity not present");

        // The full-screen frame catches taps outside the dialog content; onRootViewCreated
        // installs that listener before the content is added.
        View rootView = new FrameLayout(activity);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        onRootViewCreated(rootView);

        ViewGroup frameLayout = (ViewGroup) rootView;
        View childView = LayoutInflater.from(frameLayout.getContext())
                .inflate(layoutResId(), frameLayout, false);
        // A clickable child consumes taps on the content, so they do not fall through to the
        // frame's cancel listener.
        childView.setClickable(true);
        frameLayout.addView(childView);
        dialogViewRef = new WeakReference<>(rootView);

        // Subclasses receive the root frame, not the inflated child, so their lookups search the
        // whole dialog tree.
        onViewCreated(rootView);

        return rootView;
    }

    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);
        dialogViewRef = new WeakReference<>(view);
        // Defaults to true when the arguments have no "cancelable" entry, for example when the
        // builder never called setCancelable.
        cancelable = getArgs().getBoolean("cancelable", true);
    }

    protected final void dismiss() {
        // A dismiss on a detached dialog does nothing, so a second call after the pop has no
        // effect.
        if (isAttached()) {
            onDismiss();
        }
    }

    protected void onDismiss() {
        // popLastViewOnDismiss is applied to the router before popping, and the setting stays on
        // the router after this dialog is gone.
        getRouter().setPopsLastView(popLastViewOnDismiss()).popController(this);

        // The dismiss listener fires only after the pop has been requested.
        Controller targetController = getTargetController();
        if (targetController instanceof OnDismissListener) {
            ((OnDismissListener) targetController).onDialogDismissed(getTag());
        }
    }

    protected final void cancel() {
        if (cancelable) {
            onCancel();
        }
    }

    protected void onCancel() {
        // The target therefore receives onDialogDismissed before onDialogCancelled; the cancel
        // listener still fires even if dismiss did nothing because the dialog was detached.
        dismiss();

        Controller targetController = getTargetController();
        if (targetController instanceof OnCancelListener) {
            ((OnCancelListener) targetController).onDialogCancelled(getTag());
        }
    }

    public String getTag() {
        String tag = getArgs().getString("controllerTag");
        // Without setTag, a subclass named FooDialog reports "FooDialog", while show() pushes its
        // transaction with a null tag because it reads the builder's bundle directly.
        return tag != null ? tag : getClass().getSimpleName();
    }

    protected void onRootViewCreated(@NonNull View view) {
        // The debounced listener routes outside taps through cancel(), so the cancelable flag is
        // respected.
        view.setOnClickListener(new ViewUtil.DebounceOnClickListener() {
            @Override protected void doOnClick(View v) {
                DialogController.this.cancel();
            }
        });
    }

    protected boolean popLastViewOnDismiss() {
        return false;
    }

    protected final <T extends View> T findView(@IdRes int resId) {
        View view = getView();
        // The weak reference covers the case where getView returns null; an exception is thrown
        // before onCreateView or once that view has been collected.
        if (view == null && dialogViewRef != null) view = dialogViewRef.get();
        if (view == null) {
            throw new IllegalStateException("Can only be called after onCreateView()");
        }
        return ViewUtil.findView(view, resId);
    }

    public static abstract class Builder<B extends Builder<B, C>, C extends DialogController> {

        /**
         * getTag and onAttach read the keys stored here through getArgs, so they take effect only
         * if create() passes this bundle to the controller.
         */
        protected final Bundle bundle = new Bundle();
        protected Router router;

        protected abstract C create();

        /**
         * Note: If you wish to set a custom transaction tag, use {@link
         * Builder#setTag} instead.
         *
         * @param router The router to have the dialog displayed in.
         */
        public B setRouter(Router router) {
            this.router = router;
            // The unchecked cast to B lets subclass builders chain their own setters.
            return (B) this;
        }

        public final B setTag(String tag) {
            bundle.putString("controllerTag", tag);
            return (B) this;
        }

        /**
         * @param cancelable Whether or not the dialog can be canceled/dismissed by tapping outside
         *                   its window
         */
        public final B setCancelable(boolean cancelable) {
            bundle.putBoolean("cancelable", cancelable);
            return (B) this;
        }

        /**
         * Creates and pushes the dialogController with the appropriate transactions
         */
        public void show(@NonNull Controller parentController) {
            C controller = create();
            // The parent becomes the target that receives the dismiss and cancel callbacks.
            controller.setTargetController(parentController);

            if (router == null) {
                // Without setRouter, the router comes from the root controller that ConductorUtil
                // finds for the parent; it is stored in the builder, so a later show reuses it.
                router = ConductorUtil.getRootController(parentController).getRouter();
            }

            // The same handler type is used both ways: it fades the dialog in on push and fades it
            // out on pop, and it leaves the view underneath in place.
            router.pushController(RouterTransaction.with(controller)
                    .tag(bundle.getString("controllerTag"))
                    .pushChangeHandler(new OverlayChangeHandler())
                    .popChangeHandler(new OverlayChangeHandler()));
        }
    }

    public interface OnCancelListener {
        void onDialogCancelled(String tag);
    }

    public interface OnDismissListener {
        void onDialogDismissed(String tag);
    }
}
