/*
 * Holds one creative's fixed data: its ad type, absolute start and end on the timeline, skip
 * offset, optional media URI, tracking events keyed by tracking type, optional clicks and the raw
 * object it was built from. All values are set once in the constructor and returned unchanged by
 * the getters, except the duration, which is worked out from the two positions.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.List;

class BaseCreativeType<T> implements CreativeType<T> {

    private final Ad.Type mAdType;
    private final long mAbsoluteEndPosition;
    private final long mAbsoluteStartPosition;
    /**
     * Clicks of the creative, could be a Companion Clicks or an Creative
     * Clicks.
     */
    private final CreativeClicks mVideoClicks;
    private final long mSkipOffset;
    private final URI mUri;
    private final T mRawLinear;
    private final Multimap<TrackingType, TrackingEvent> mTrackingMultimap;

    /**
     * The tracking multimap is stored as passed in, so changes the caller makes to it later show
     * through getTrackingEventsForType.
     */
    public BaseCreativeType(@NonNull Ad.Type adType, long absoluteStartPosition, long absoluteEndPosition, long skipOffset, @Nullable URI file, @NonNull Multimap<TrackingType, TrackingEvent> trackingEventList, @Nullable CreativeClicks creativeClicks, @NonNull T rawLinear) {
        mAdType = adType;
        mAbsoluteStartPosition = absoluteStartPosition;
        mAbsoluteEndPosition = absoluteEndPosition;
        mSkipOffset = skipOffset;
        mUri = file;
        mTrackingMultimap = trackingEventList;
        mVideoClicks = creativeClicks;
        mRawLinear = rawLinear;
    }

    @NonNull
    @Override
    public List<TrackingEvent> getTrackingEventsForType(@NonNull TrackingType trackingType) {
        // The result is whatever the multimap keeps for that tracking type.
        return mTrackingMultimap.get(trackingType);
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mAbsoluteEndPosition;
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mAbsoluteStartPosition;
    }

    @Override
    @Nullable
    public CreativeClicks getCreativeClicks() {
        return mVideoClicks;
    }

    @Override
    public long getDuration() {
        // For a start of 10000 and an end of 25000 this gives 15000.
        return mAbsoluteEndPosition - mAbsoluteStartPosition;
    }

    @Override
    public T getRawValue() {
        return mRawLinear;
    }

    @Override
    public long getSkipOffset() {
        return mSkipOffset;
    }

    @Nullable
    @Override
    public URI getUri() {
        return mUri;
    }

    @Override
    @NonNull
    public Ad.Type getType() {
        return mAdType;
    }
}
