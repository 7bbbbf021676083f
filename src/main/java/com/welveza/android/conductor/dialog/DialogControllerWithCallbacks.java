package com.welveza.android.conductor.dialog;

import android.os.Bundle;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import android.view.View;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.bluelinelabs.conductor.Controller;

public abstract class DialogControllerWithCallbacks<Callbacks> extends DialogController {

    protected Callbacks callbacks;

    /**
     * The constructor used for First Time initialization only
     */
    protected DialogControllerWithCallbacks() {}

    protected DialogControllerWithCallbacks(Bundle args) {
        super(args);
    }

    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);
        // The target is the controller passed to Builder.show. Callbacks are only available
        // between attach and detach.
        Controller callbackTarget = getTargetController();
        try {
            callbacks = (Callbacks) callbacksType().cast(callbackTarget);
        } catch (ClassCastException cce) {
            throw new IllegalArgumentException("The " + callbackTarget.getClass() +
                                               " must implement callbacks");
        }
    }

    @CallSuper
    @Override
    protected void onDetach(@NonNull View view) {
        super.onDetach(view);
        // Cleared so a detached dialog holds no reference to its target. Calls made after detach
        // see null.
        callbacks = null;
    }

    private Class<?> callbacksType() {
        Class<?> type = getClass();
        while (type.getSuperclass() != DialogControllerWithCallbacks.class) {
            type = type.getSuperclass();
        }
        Type arg = type.getGenericSuperclass() instanceof ParameterizedType
                ? ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0] : null;
        if (arg instanceof ParameterizedType) {
            arg = ((ParameterizedType) arg).getRawType();
        }
        return arg instanceof Class ? (Class<?>) arg : Object.class;
    }
}
