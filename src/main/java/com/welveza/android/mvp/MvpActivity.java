package com.welveza.android.mvp;

import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.welveza.android.util.ViewUtil;

/**
 * Base class for MVP activities
 *
 * <h3>Basic lifecycle:</h3>
 * <ul>
 *     <li>{@link #onCreate(Bundle)}: create the presenter and let it
 *     restore its state if there is a saved state</li>
 *     <li>{@link #onPostCreate(Bundle)}: attach the presenter to the view
 *     on the first display</li>
 *     <li>{@link #onPostResume()}: attach the presenter to the view
 *     on later displays</li>
 *     <li>{@link #onPause()}: detach the presenter from the view and
 *     mark that this is no longer the first display</li>
 * </ul>
 */
public abstract class MvpActivity<Presenter extends MvpPresenter> extends AppCompatActivity implements MvpView<Presenter>  {

    protected Presenter presenter;
    /**
     * Decides whether onPostCreate or onPostResume attaches the view. On the first display
     * onPostCreate attaches and onPostResume skips; after onPause only onPostResume attaches.
     */
    private boolean firstDisplay;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the first display only when there is no saved state to restore from
        firstDisplay = savedInstanceState == null;
        // Create the MVP Presenter if there isn't one yet
        if(presenter == null && !isFinishing()) {
            presenter = createPresenter();
            // If our view hierarchy was destroyed, have the presenter restore itself
            if(savedInstanceState != null) {
                // onRestoreState also clears the presenter's first-attach flag.
                presenter.onRestoreState(savedInstanceState);
            }
        }
    }

    @Override
    protected void onPostCreate(@Nullable final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // On the first display, attach the view to the Presenter immediately
        // unless the Activity is finishing
        if(firstDisplay && presenter != null && !isFinishing()) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Re-attach the view on later displays; the first display was attached in onPostCreate
        if(!firstDisplay && presenter != null && !isFinishing()) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detach and flag that this is no longer the first display
        firstDisplay = false;
        // The guard keeps a presenter that never had a view from firing its global detach
        // listeners.
        if(presenter != null && presenter.isViewAttached()) {
            presenter.detachView();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Allow the presenter to save itself
        if(presenter != null) {
            presenter.onSaveState(outState);
        }
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    public boolean isFirstDisplay() {
        return firstDisplay;
    }

    /**
     * Called at most once per activity instance, from onCreate, and never while finishing.
     */
    protected abstract Presenter createPresenter();

    protected <T extends View> T findView(@IdRes final int id) {
        return ViewUtil.findView(this, id);
    }
}
