/*
 * Handles an impression event by taking the "impression" property, which may be a VAST Impression
 * or a Once/Unicorn UnicornImpression, and reading the beacon URL from it. It then sends that URL
 * on a new background SendTrackerTask. Any other property value leaves the URL null, and nothing
 * is sent.
 */
package com.brightcove.onceux.event;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.brightcove.iab.ssai.UnicornImpression;
import com.brightcove.iab.vast.Impression;
import com.brightcove.onceux.SendTrackerTask;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;

/**
 * Event handler for send impression events.
 */
public class SendImpressionEventHandler extends OnceUxEventListener {

    private static final String TAG = SendImpressionEventHandler.class.getSimpleName();

    /**
     * SendImpressionEventHandler constructor.
     *
     * @param eventEmitter the event emitter.
     */
    public SendImpressionEventHandler(EventEmitter eventEmitter) {
        super(eventEmitter);
    }

    /**
     * Asynchronously sends an "impression" beacon to the URL
     * found in a VMAP impression property.
     *
     * @param event the event object.
     */
    @Default
    @SuppressLint("NewApi")
    @Override
    public void processEvent(Event event) {
        // Stays null unless one of the two recognised impression types is found; the null check
        // below is the only thing that decides whether a beacon goes out.
        String url = null;
        // A missing property gives null, and null fails both instanceof tests, so it falls to the
        // else branch.
        Object source = event.properties.get("impression");
        if (source instanceof Impression) {
            Impression impression = (Impression)source;
            String id = impression.getId();
            String impressionUrl = impression.getText();
            url = impressionUrl;
            String.format("Handling a VAST SEND_IMPRESSION with identifer: '%s' and URL: %s",
                    id, impressionUrl);
        } else if (source instanceof UnicornImpression) {
            UnicornImpression impression = (UnicornImpression)source;
            String impressionUrl = impression.getUrl();
            url = impressionUrl;
            String.format("Handling a Once/Unicorn SEND_IMPRESSION with URL: %s", impressionUrl);
        } else {
            int playheadPosition = event.getIntegerProperty("playheadPosition");
            String.format("Invalid VMAP_IMPRESSION property value found at playheadPosition: %d.",
                    playheadPosition);
        }
        // A new task is built for each event because an AsyncTask instance can be executed only
        // once.
        if (url != null) {
            SendTrackerTask task = new SendTrackerTask();
            // From Honeycomb on, AsyncTask.execute runs tasks one at a time on a single background
            // thread, so the thread pool executor lets beacons run in parallel; the NewApi lint
            // suppression covers this API 11 call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } else {
                task.execute(url);
            }
        }
    }
}
