/*
 * Conductor Controller that is also an AndroidX LifecycleOwner, handing getLifecycle to a
 * ControllerLifecycleOwner built around this controller.
 */
package com.bluelinelabs.conductor.archlifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bluelinelabs.conductor.Controller;

public abstract class LifecycleRestoreViewOnCreateController extends Controller implements LifecycleOwner {

    /**
     * One owner per controller, created at construction and never replaced.
     */
    private final ControllerLifecycleOwner mLifecycleOwner = new ControllerLifecycleOwner(this);

    public LifecycleRestoreViewOnCreateController() { super(); }

    public LifecycleRestoreViewOnCreateController(@Nullable Bundle args) { super(args); }

    @Override
    @NonNull
    public Lifecycle getLifecycle() { return mLifecycleOwner.getLifecycle(); }

}
