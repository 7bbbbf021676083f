/*
 * Requests each tracking URL on a background thread and collects one result per URL, in the same
 * order. A result is null when the server answered 200 and holds a failure message otherwise. Once
 * every URL has been tried, the results are walked on the main thread.
 */
package com.brightcove.onceux;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Takes URL strings, reports no progress and returns a message array aligned by index with the
 * input.
 */
public class SendTrackerTask extends AsyncTask<String, Void, String[]> {

    private static final String TAG = "SendTrackerTask";

    @Override
    protected String[] doInBackground(String... urls) {
        String[] result = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            String urlString = urls[i];
            result[i] = null;  // Indicates success, unless changed in error conditions below.
            try {
                URL url = new URL(urlString);
                HttpURLConnection connection = null;
                try {
                    // The request is sent by getResponseCode, and both the connect and the read
                    // are limited to 10 seconds.
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000 /* milliseconds */);
                    connection.setReadTimeout(10000 /* milliseconds */);
                    int responseCode = connection.getResponseCode();
                    // Any code other than 200, including other 2xx codes, is recorded as a
                    // failure.
                    if (responseCode != 200) {
                        String responseMessage = connection.getResponseMessage();
                        result[i] = String.format(Locale.US, "Unexpected response code %d returned from " +
                                        "URL: %s, with message: %s.", responseCode, urlString,
                                        responseMessage);
                    }
                } catch (Exception e) {
                    // Also covers I/O errors, timeouts and a non-HTTP URL whose connection cannot
                    // be cast.
                    result[i] = String.format("Failed to send the tracking beacon to URL: %s.  Failure cause: %s.",
                                              urlString, e);
                } finally {
                    if (connection != null) {
                        // Disconnects whether the request succeeded or threw.
                        connection.disconnect();
                    }
                }
            } catch (MalformedURLException e) {
                // The URL constructor sits outside the inner try, so a malformed URL reaches only
                // this handler.
                result[i] = String.format("The input URL is malformed: %s.  Failed with: %s", urlString, e.getMessage());
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String[] result) {
        for (String failureMessage : result) {
            // Null entries mean success and are skipped.
            if (failureMessage != null) {
                String.format("Tracker request failed with: %s.", failureMessage);
            }
        }
    }
}
