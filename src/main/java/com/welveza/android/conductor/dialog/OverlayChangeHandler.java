package com.welveza.android.conductor.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bluelinelabs.conductor.changehandler.AnimatorChangeHandler;

/**
 * The ChangeHandler for laying over dialogs. Adds fade out/in animations on the background views
 * and on push animates in the dialog background
 */
public class OverlayChangeHandler extends AnimatorChangeHandler {

    /**
     * Constructor for a new OverlayChangeHandler with a default animation duration
     */
    public OverlayChangeHandler() {
        // False means views are not removed on push, so the controller underneath stays visible
        // behind the dialog.
        super(false);
    }

    /**
     * Constructor for a new OverlayChangeHandler an explicit duration
     *
     * @param duration The duration for the animations
     */
    public OverlayChangeHandler(long duration) {
        super(duration, false);
    }

    @NonNull
    @Override
    protected Animator getAnimator(@NonNull ViewGroup container, @Nullable View from,
                                   @Nullable View to, boolean isPush,
                                   boolean toAddedToContainer) {

        AnimatorSet animatorSet = new AnimatorSet();

        // Fades the dialog in only on push, and only when it was newly added to the container.
        if (to != null && toAddedToContainer && isPush) {
            animatorSet.play(ObjectAnimator.ofFloat(to, View.ALPHA, 0f, 1f));
        }

        // On pop, only the departing dialog fades out. The view beneath was never removed, so it
        // needs no animation.
        if (from != null && !isPush) {
            animatorSet.play(ObjectAnimator.ofFloat(from, View.ALPHA, 1f, 0f));
        }

        // When neither case applies, the set is empty and the change completes at once.
        return animatorSet;
    }

    @Override
    protected void resetFromView(@NonNull View from) {
        // Restores full opacity, because the faded-out view may be shown again later.
        from.setAlpha(1f);
    }

}
