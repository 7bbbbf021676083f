package com.brightcove.ssai.ad;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/** Stand-in for Brightcove's SSAI plugin (not served):  what an ad in an SSAI ad break tells: its place on the timeline, its creatives and tracking. */
public interface Ad<T> {

    enum Category { STANDARD, SLATE }

    enum Type { LINEAR, COMPANION }

    long getAbsoluteEndPosition();

    long getAbsoluteStartPosition();

    Category getCategory();

    int getCompanionCount();

    CreativeClicks getCreativeClicks();

    List<TrackingEvent> getCreativeTrackingEvents(TrackingType trackingType, Type type);

    long getDuration();

    T getRawCompanion();

    T getRawCreative();

    long getSkipOffset();

    boolean hasCompanions();

    List<TrackingEvent> getTrackingEvents(TrackingType trackingType);

    boolean isLinear();

    String getAdSystem();

    String getCreativeAdId();

    String getCreativeId();

    String getId();

    T getRawAd();

    String getTitle();
}
