/*
 * FrameLayout base that creates its presenter while being built and drives it from the view
 * lifecycle. Attaching to a window passes this view to the presenter and detaching calls
 * detachView. Saved state is one Bundle shared by the framework, the presenter and the subclass,
 * written and read in that order. In edit mode no presenter exists, so each presenter call is
 * skipped.
 */
package com.welveza.android.mvp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welveza.android.mvp.MvpPresenter;
import com.welveza.android.mvp.MvpView;
import com.welveza.android.util.ViewUtil;

public abstract class MvpFrameLayout<Presenter extends MvpPresenter> extends FrameLayout implements MvpView<Presenter> {

    /**
     * Stays null in edit mode, so getPresenter returns null there.
     */
    protected Presenter presenter;

    public MvpFrameLayout(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public MvpFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public MvpFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public MvpFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each constructor ends here after super, so createPresenter runs before a concrete subclass's
     * own field initializers and must not rely on them.
     */
    protected void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if(!isInEditMode()) {
            presenter = createPresenter();
        }
    }

    protected abstract Presenter createPresenter();

    /**
     * Final so subclasses use the Bundle overload instead. The state must be the Bundle built by
     * onSaveInstanceState: framework state comes back from viewState first, then the presenter and
     * the subclass read the same Bundle.
     */
    @Override protected final void onRestoreInstanceState(Parcelable state) {
        Bundle b = (Bundle) state;
        super.onRestoreInstanceState(b.getParcelable("viewState"));
        if(!isInEditMode()) {
            presenter.onRestoreState(b);
            onRestoreInstanceState(b);
        }
    }

    protected void onRestoreInstanceState(Bundle b) {}

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!isInEditMode()) {
            presenter.attachView(this);
        }
    }

    /**
     * The presenter and subclass write into the Bundle that holds the framework's state, so
     * neither may reuse the viewState key.
     */
    @Override protected final Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();
        b.putParcelable("viewState", super.onSaveInstanceState());
        if(!isInEditMode()) {
            presenter.onSaveState(b);
            onSaveInstanceState(b);
        }
        return b;
    }

    protected void onSaveInstanceState(Bundle b) {}

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(!isInEditMode()) {
            presenter.detachView();
        }
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    protected <T extends View> T findView(@IdRes int id) {
        return ViewUtil.findView(this, id);
    }
}
