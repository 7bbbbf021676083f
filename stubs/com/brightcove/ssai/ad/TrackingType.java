package com.brightcove.ssai.ad;

/** Stand-in for Brightcove's SSAI plugin (not served):  the VAST tracking events that ads and creatives keep tracking URIs for. */
public enum TrackingType {
    IMPRESSION, START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE, CLICK_TRACKING, ERROR
}
