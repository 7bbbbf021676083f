/*
 * Handles a tracking event by reading a VAST Tracking object from the "vastTracking" property and
 * sending its text, the beacon URL, on a new background SendTrackerTask. A missing or differently
 * typed property sends nothing.
 */
package com.brightcove.onceux.event;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.brightcove.iab.vast.Tracking;
import com.brightcove.onceux.SendTrackerTask;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;

/**
 * Event handler for send tracking beacon events.
 */
public class SendTrackingBeaconEventHandler extends OnceUxEventListener {

    private static final String TAG = SendTrackingBeaconEventHandler.class.getSimpleName();

    /**
     * SendTrackingBeaconEventHandler constructor.
     *
     * @param eventEmitter the event emitter.
     */
    public SendTrackingBeaconEventHandler(EventEmitter eventEmitter) {
        super(eventEmitter);
    }

    /**
     * Asynchronously sends an tracking beacon to the URL
     * found in a VMAP tracking property.
     *
     * @param event the event object.
     */
    @Default
    @SuppressLint("NewApi")
    @Override
    public void processEvent(Event event) {
        // A missing property is null, which fails the instanceof test and so takes the else
        // branch.
        Object source = event.properties.get("vastTracking");
        if (source instanceof Tracking) {
            Tracking tracking = (Tracking)source;
            String info = "beacon = " + tracking.getEventAsEnum();
            // The Tracking element's text content is the beacon URL that is requested.
            String url = tracking.getText();
            SendTrackerTask task = new SendTrackerTask();
            // executeOnExecutor with the thread pool keeps beacons from queuing behind one another
            // on the serial executor that execute uses from Honeycomb on; lint's NewApi warning is
            // suppressed on the method for this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } else {
                task.execute(url);
            }
        } else {
            int playheadPosition = event.getIntegerProperty("playheadPosition");
            String.format("Invalid VMAP_TRACKING property value found in SEND_TRACKING_EVENT "
                    + "at playheadPosition: %d.", playheadPosition);
        }
    }
}
