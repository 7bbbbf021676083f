/*
 * Binds the target controller as a typed callbacks object while the dialog is attached: onAttach
 * casts the target to the class resolved for the Callbacks type argument, and onDetach clears it.
 */
package com.welveza.android.conductor.dialog;

import android.os.Bundle;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import android.view.View;

import com.bluelinelabs.conductor.Controller;
import com.welveza.android.util.Util;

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
        Controller callbackTarget = getTargetController();
        try {
            // If the target does not implement that type, the ClassCastException becomes an
            // IllegalArgumentException naming the target's class; a null target casts to null.
            callbacks = (Callbacks) Util.getTypeArgument(getClass(), DialogControllerWithCallbacks.class).cast(callbackTarget);
        } catch (ClassCastException cce) {
            throw new IllegalArgumentException("The " + callbackTarget.getClass() +
                                               " must implement callbacks");
        }
    }

    @CallSuper
    @Override
    protected void onDetach(@NonNull View view) {
        super.onDetach(view);
        callbacks = null;
    }
}
