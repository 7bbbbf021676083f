package com.brightcove.ssai.ad;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.List;

/** Stand-in for Brightcove's SSAI plugin (not served):  one linear or companion creative: its span, media URI, clicks and tracking. */
public interface CreativeType<T> {

    List<TrackingEvent> getTrackingEventsForType(TrackingType trackingType);

    long getAbsoluteEndPosition();

    long getAbsoluteStartPosition();

    CreativeClicks getCreativeClicks();

    long getDuration();

    T getRawValue();

    long getSkipOffset();

    URI getUri();

    Ad.Type getType();
}
