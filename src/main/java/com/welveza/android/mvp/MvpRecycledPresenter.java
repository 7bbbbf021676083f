package com.welveza.android.mvp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base presenter class for use on a model-by-model basis;
 * onViewAttached is only invoked once a model is set
 *
 * @param <View>  The MvpView that is using the Presenter.
 */
public abstract class MvpRecycledPresenter<View, Model> extends MvpPresenter<View> {

    protected Model model;

    @Nullable
    public Model getModel() {
        return model;
    }

    /**
     * With a view attached, every call, even with the same model, notifies detach listeners and
     * then runs onViewAttached again to re-bind. With no view, the model is only stored until
     * attachView.
     */
    public void setModel(@NonNull final Model model) {
        this.model = model;
        if(canInvokeOnViewAttached()) {
            notifyDetachListeners();
            onViewAttached();
        }
    }

    @Override
    protected boolean canInvokeOnViewAttached() {
        return super.canInvokeOnViewAttached() && model != null;
    }

    @Override
    protected abstract void onViewAttached();
}
