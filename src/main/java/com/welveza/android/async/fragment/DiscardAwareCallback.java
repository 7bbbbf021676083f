package com.welveza.android.async.fragment;

/**
 * A callback that can accept an update after the fragment that was created with controller was discarded.
 */
public interface DiscardAwareCallback {

    /**
     * React to discard event to free resources before the task result will be delivered.
     */
    void onBeforeDiscard();

}
