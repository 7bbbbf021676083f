/*
 * Passes a FragmentTask's lifecycle on to its owner and supplies the task's arguments;
 * FragmentTask calls getTaskArgs from doInBackground, so that call runs off the UI thread.
 */
package com.welveza.android.async.fragment;

import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Receive normal async task callbacks.
 */
public interface FragmentTaskOwner<Progress, CallbackResult, CallbackError> {

    void onPreExecute();

    void onProgressUpdate(Progress[] values);

    void onResult(CallbackResult result, CallbackError error, boolean cancelled);

    Bundle getTaskArgs();

    WeakReference<Context> getApplicationContext();

}
