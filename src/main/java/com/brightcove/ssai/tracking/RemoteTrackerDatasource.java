/*
 * Sends GET requests for tracking events on an AsyncTask and reports the outcome through an
 * SSAICallback. track copies the list into an array and hands it to a new GetTrackingResource. Its
 * doInBackground requests each event's URI in order and sorts the events into successes and
 * failures. onPostExecute then reports failures before successes, so one call can trigger both
 * onError and onSuccess, or neither when the list is empty.
 */
package com.brightcove.ssai.tracking;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.brightcove.player.logging.Log;
import com.brightcove.player.network.HttpService;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.exception.TrackingException;

import java.util.ArrayList;
import java.util.List;

/**
 * TrackerDataSource implementation that uses the HttpService to make http calls.
 */
public class RemoteTrackerDatasource implements TrackerDatasource {
    private static final String TAG = RemoteTrackerDatasource.class.getSimpleName();

    private final HttpService mHttpService;

    private RemoteTrackerDatasource(@NonNull HttpService httpService) {
        mHttpService = httpService;
    }

    public static TrackerDatasource create(@NonNull HttpService httpService) {
        return new RemoteTrackerDatasource(httpService);
    }

    @Override
    public void track(@NonNull List<TrackingEvent> uris,
                      @NonNull SSAICallback<List<TrackingEvent>> callback) {
        // A new task is built on every call because an AsyncTask instance can be executed only
        // once.
        new GetTrackingResource(mHttpService, callback).execute(uris.toArray(new TrackingEvent[0]));
    }

    public static class GetTrackingResource extends AsyncTask<TrackingEvent,
            Void,
            com.brightcove.ssai.tracking.AsyncTaskResult<List<TrackingEvent>, TrackingException>> {

        @NonNull
        private final HttpService httpService;
        @NonNull
        private final SSAICallback<List<TrackingEvent>> callback;

        private GetTrackingResource(@NonNull HttpService httpService,
                                    @NonNull SSAICallback<List<TrackingEvent>> callback) {
            this.httpService = httpService;
            this.callback = callback;
        }

        @Override
        public AsyncTaskResult<List<TrackingEvent>, TrackingException> doInBackground(TrackingEvent... uris) {
            List<TrackingEvent> errors = new ArrayList<>();
            List<TrackingEvent> successfulUris = new ArrayList<>();

            // A failure affects only its own event: the exception moves that event to the error
            // list, and the later events are still requested.
            for (TrackingEvent uri : uris) {
                try {
                    httpService.doGetRequest(uri.getUri());
                    successfulUris.add(uri);
                } catch (Exception e) {
                    Log.e(TAG, "Error tracking uri: " + uri.getUri(), e);
                    errors.add(uri);
                }
            }

            // The exception is always created, even when the error list is empty; onPostExecute
            // uses hasFailedUris to decide whether it is reported.
            return com.brightcove.ssai.tracking.AsyncTaskResult.create(successfulUris, new TrackingException(errors));
        }

        @Override
        public void onPostExecute(com.brightcove.ssai.tracking.AsyncTaskResult<List<TrackingEvent>, TrackingException> result) {
            TrackingException error = result.getError();
            List<TrackingEvent> successfulUris = result.getResult();

            // For example, with three events where the second fails, onError receives an exception
            // holding that event, and then onSuccess receives the other two.
            if (error != null && error.hasFailedUris()) {
                callback.onError(error);
            }

            if (successfulUris != null && !successfulUris.isEmpty()) {
                callback.onSuccess(successfulUris);
            }
        }
    }
}
