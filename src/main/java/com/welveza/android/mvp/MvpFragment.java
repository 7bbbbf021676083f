package com.welveza.android.mvp;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;

import com.welveza.android.fragment.BaseFragmentWithCallbacks;

/**
 * Unlike MvpActivity, the presenter is used without null checks in every callback after onCreate.
 */
public abstract class MvpFragment<Presenter extends MvpPresenter, Callbacks> extends BaseFragmentWithCallbacks<Callbacks> implements MvpView<Presenter> {

    protected Presenter presenter;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create the MVP Presenter if there isn't one yet
        if(presenter == null) {
            presenter = createPresenter();
            // If our view hierarchy was destroyed, have the presenter restore itself
            if(savedInstanceState != null) {
                presenter.onRestoreState(savedInstanceState);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated(view, savedInstanceState);
        // The onResume check is the negation of this one, so attaching happens here or there
        // depending on isFirstDisplay().
        if(isFirstDisplay()) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attach the view on later displays; the first display was attached in onViewCreated
        if(!isFirstDisplay()) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Allow the presenter to save itself
        super.onSaveInstanceState(outState);
        presenter.onSaveState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching follows the view's destruction, not onPause. The attach in onResume after a
        // pause passes the same view and is therefore a no-op.
        presenter.detachView();
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    protected abstract Presenter createPresenter();

    protected abstract void viewCreated(final View view, @Nullable final Bundle savedInstanceState);
}
