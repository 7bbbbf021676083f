package com.brightcove.ssai.ad;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/** Stand-in for Brightcove's SSAI plugin (not served):  an ad's main creative with its companions, as BaseAd reads it. */
public interface Creative<T> {

    long getAbsoluteEndPosition();

    long getAbsoluteStartPosition();

    int getCompanionCount();

    CreativeClicks getMainCreativeClicks();

    List<TrackingEvent> getLinearTrackingEventsForType(TrackingType trackingType);

    List<TrackingEvent> getCompanionTrackingEventsForType(TrackingType trackingType);

    long getDuration();

    T getCompanionRawValue();

    T getMainCreativeRawValue();

    long getSkipOffset();

    boolean hasCompanions();

    boolean isLinear();
}
