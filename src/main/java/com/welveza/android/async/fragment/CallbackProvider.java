package com.welveza.android.async.fragment;

import android.os.Bundle;

import com.welveza.android.async.UiCallback;

/**
 * Implementations may return null, so callers must check before delivering results.
 */
public interface CallbackProvider {

    /**
     * Provide UI callbacks for a specific task
     * @param taskId The task id
     * @param args The arguments provided
     * @return The UiCallback for this task, might be null
     */
    UiCallback getUiCallback(String taskId, Bundle args);

}
