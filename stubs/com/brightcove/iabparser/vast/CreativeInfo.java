package com.brightcove.iabparser.vast;

/**
 * Stand-in for Brightcove's IAB parser (not served): a creative's ids and linear duration, as an
 * ad break sums them.
 */
public class CreativeInfo {

    private final String id;
    private final String adId;
    private final long durationUs;

    public CreativeInfo(String id, String adId, long durationUs) {
        this.id = id;
        this.adId = adId;
        this.durationUs = durationUs;
    }

    public String getId() {
        return id;
    }

    public String getAdId() {
        return adId;
    }

    /** Milliseconds. */
    public int getDuration() {
        return (int) (durationUs / 1000);
    }

    public long getDurationUs() {
        return durationUs;
    }
}
