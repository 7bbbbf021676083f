package com.brightcove.ssai.exception;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/** Stand-in for Brightcove's SSAI plugin (not served):  the tracking events whose beacon could not be sent. */
public class TrackingException extends Exception {

    private final List<TrackingEvent> failedUris;

    public TrackingException(List<TrackingEvent> failedUris) {
        super("Failed to track " + failedUris.size() + " event(s)");
        this.failedUris = failedUris;
    }

    public List<TrackingEvent> getFailedUris() {
        return failedUris;
    }

    public boolean hasFailedUris() {
        return !failedUris.isEmpty();
    }
}
