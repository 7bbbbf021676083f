/*
 * Gives every callback of Conductor's Controller.LifecycleListener an empty body, so a subclass
 * overrides only the events it needs and inherits no-ops for the rest. The class is abstract but
 * declares no abstract method, so it exists only to be extended. A registered instance receives
 * pre and post pairs around context changes, view creation, attach, detach, view destruction and
 * destruction. It also receives change-handler transitions and state save and restore, always with
 * the Controller as the first argument.
 */
package com.welveza.core4.conductor.mvvm.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.ControllerChangeType;

/**
 * Implement our own interim listener to allow all sub classes to be optional.
 */
public abstract class InterimLifecycleListener extends Controller.LifecycleListener {

    /**
     * Left empty like every method here, so overriding it is optional; changeType tells whether
     * the controller is being pushed or popped and whether it is entering or exiting.
     */
    @Override
    public void onChangeEnd(
            @NonNull Controller controller,
            @NonNull ControllerChangeHandler changeHandler,
            @NonNull ControllerChangeType changeType) {

    }

    @Override
    public void onChangeStart(
            @NonNull Controller controller,
            @NonNull ControllerChangeHandler changeHandler,
            @NonNull ControllerChangeType changeType) {

    }

    @Override
    public void onRestoreInstanceState(@NonNull Controller controller, @NonNull Bundle savedInstanceState) {

    }

    @Override
    public void onRestoreViewState(@NonNull Controller controller, @NonNull Bundle savedViewState) {

    }

    @Override
    public void onSaveInstanceState(@NonNull Controller controller, @NonNull Bundle outState) {

    }

    @Override
    public void onSaveViewState(@NonNull Controller controller, @NonNull Bundle outState) {

    }

    @Override
    public void postAttach(@NonNull Controller controller, @NonNull View view) {

    }

    /**
     * The context may be null here, unlike the view arguments elsewhere, so an override must
     * null-check it before use.
     */
    @Override
    public void postContextAvailable(@NonNull Controller controller, @Nullable Context context) {

    }

    @Override
    public void postContextUnavailable(@NonNull Controller controller) {

    }

    @Override
    public void postCreateView(@NonNull Controller controller, @NonNull View view) {

    }

    @Override
    public void postDestroy(@NonNull Controller controller) {

    }

    @Override
    public void postDestroyView(@NonNull Controller controller) {

    }

    @Override
    public void postDetach(@NonNull Controller controller, @NonNull View view) {

    }

    @Override
    public void preAttach(@NonNull Controller controller, @NonNull View view) {

    }

    @Override
    public void preContextAvailable(@NonNull Controller controller) {

    }

    /**
     * Also receives a nullable context, so the same null check applies to overrides.
     */
    @Override
    public void preContextUnavailable(@NonNull Controller controller, @Nullable Context context) {

    }

    @Override
    public void preCreateView(@NonNull Controller controller) {

    }

    @Override
    public void preDestroy(@NonNull Controller controller) {

    }

    @Override
    public void preDestroyView(@NonNull Controller controller, @NonNull View view) {

    }

    @Override
    public void preDetach(@NonNull Controller controller, @NonNull View view) {

    }

}
