package com.welveza.android.async;

/**
 * A listener for progress events coming from the {@link AsyncTask#onProgressUpdate(Object[])}
 * operation.
 */
public interface ProgressListener<Progress> {

    /**
     * This method is invoked when the background thread publishes progress information.
     * @param values
     *      The progress information valued.
     */
    public void onProgressUpdate(Progress[] values);

}
