package com.welveza.android.mvp;

/**
 * Base view class for use with MvpPresenter objects that follow the pattern.
 *
 * @param <Presenter> the generic object type of the MvpPresenter
 * that is being mapped to a view
 */
public interface MvpView<Presenter extends MvpPresenter> {
    /**
     * In MvpActivity this is null before onCreate, or when the activity was finishing during
     * onCreate.
     */
    Presenter getPresenter();
}
