/*
 * Base Conductor controller that creates its presenter at construction, inflates layoutResId, and
 * ties the presenter to the view lifecycle: attachView on attach, detachView on detach, and save
 * and restore of state passed through. A weak reference to the inflated view backs findView when
 * getView returns null. firstDisplay becomes false once any saved instance state is restored,
 * which lets subclasses tell a first showing apart from a restored one.
 */
package com.welveza.android.conductor.mvp;

import android.os.Bundle;
import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welveza.android.mvp.MvpPresenter;
import com.welveza.android.mvp.MvpView;
import com.welveza.android.util.ViewUtil;
import com.bluelinelabs.conductor.Controller;

import java.lang.ref.WeakReference;

public abstract class MvpController<Presenter extends MvpPresenter> extends Controller
        implements MvpView<Presenter> {

    protected Presenter presenter;

    private WeakReference<View> mvpViewRef;
    private boolean firstDisplay = true;

    /**
     * For de-serialization from bundle.
     */
    protected MvpController(Bundle args) {
        super(args);
        // createPresenter runs inside the base constructor, before any subclass field
        // initializers, so it must not rely on subclass fields.
        this.presenter = createPresenter(args);
    }

    /**
     * For first time instantiation.
     */
    protected MvpController() {
        // First-time creation passes null arguments, so createPresenter must accept null.
        this(null);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater,
                                @NonNull ViewGroup container, @Nullable Bundle savedViewState) {
        View view = inflateLayoutContent(inflater, container);
        // Stored so that findView works inside onViewCreated, before the view is attached.
        mvpViewRef = new WeakReference<>(view);
        onViewCreated(view);

        return view;
    }

    protected View inflateLayoutContent(@NonNull LayoutInflater inflater,
                                        @NonNull ViewGroup container) {
        return inflater.inflate(layoutResId(), container, false);
    }

    @CallSuper
    @Override
    protected void onAttach(@NonNull View view) {
        mvpViewRef = new WeakReference<>(view);
        if (presenter != null) presenter.attachView(this);
    }

    @CallSuper
    @Override
    protected void onDetach(@NonNull View view) {
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @CallSuper
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (presenter != null) {
            presenter.onSaveState(outState);
        }
    }

    @CallSuper
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Any restore marks the controller as redisplayed, so isFirstDisplay returns false from
        // then on.
        firstDisplay = false;
        if (presenter != null) {
            presenter.onRestoreState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        super.onDestroyView(view);
        // Once the view is destroyed, findView throws unless getView still returns a view.
        mvpViewRef = null;
    }

    @Override
    public boolean handleBack() {
        // The presenter gets the first chance at back; the default Conductor handling runs only
        // when the presenter returns false.
        return presenter.handleBack() || super.handleBack();
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    /**
     * Tells if this view was first time displayed after bundle-based instantiation or was restored.
     *
     * @return true if this changed form was displayed first time.
     */
    protected boolean isFirstDisplay() {
        return firstDisplay;
    }

    @NonNull
    protected abstract Presenter createPresenter(Bundle args);

    @LayoutRes
    protected abstract int layoutResId();

    /**
     * Called when the view is created after
     * {@link #onCreateView(LayoutInflater, ViewGroup)} has been called
     *
     * @param view The view being bound
     */
    protected abstract void onViewCreated(@NonNull View view);

    protected <T extends View> T findView(@IdRes int resId) {
        View view = getView();
        if (view == null && mvpViewRef != null) view = mvpViewRef.get();
        if (view == null) throw new IllegalStateException("View not yet attached");
        return ViewUtil.findView(view, resId);
    }
}
