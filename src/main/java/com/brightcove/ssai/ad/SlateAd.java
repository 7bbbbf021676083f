/*
 * Stands in for a span of the timeline with no real creative behind it. It has no tracking events,
 * clicks or companions, reports itself as linear with the SLATE category, and returns an empty
 * Optional for every raw value. AdBreak.createSlate wraps one of these in an AdBreak, and
 * AdBreak.isSlate finds it through getCategory. Its ID, title and ad system are empty strings, and
 * its creative IDs are null.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.data.Optional;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

/**
 * A SlateAd is an implementation of the {@link Ad} interface
 * representing a slate as a placeholder.
 */
class SlateAd implements Ad {

    private final String adSystem;
    private final long mAbsoluteEndPosition;
    private final long mAbsoluteStartPosition;
    private final String mId;
    private final String mTitle;

    public SlateAd(long startPosition, long endPosition) {
        // Equal positions are rejected as well, so the duration is at least 1: a start and end of
        // 1000 both throw, while a start of 1000 and an end of 1001 give a duration of 1.
        if (startPosition >= endPosition) {
            throw new IllegalArgumentException("The absolute start position cannot be greater or equal than the absolute end position");
        }
        mAbsoluteStartPosition = startPosition;
        mAbsoluteEndPosition = endPosition;
        mId = "";
        mTitle = "";
        adSystem = "";
    }

    @Override
    @NonNull
    public Category getCategory() {
        // AdBreak.isSlate checks for this value to tell a slate break apart from one holding
        // standard ads.
        return Category.SLATE;
    }

    @Override
    @Nullable
    public CreativeClicks getCreativeClicks() {
        return null;
    }

    @NonNull
    @Override
    public List<TrackingEvent> getCreativeTrackingEvents(@NonNull com.brightcove.ssai.ad.TrackingType trackingType, @NonNull Type type) {
        // Empty for both linear and companion types, so callers that fire creative tracking send
        // nothing for a slate.
        return Collections.emptyList();
    }

    @Override
    public int getCompanionCount() {
        return 0;
    }

    @Nullable
    @Override
    public Object getRawCompanion() {
        return Optional.empty();
    }

    @Override
    public boolean hasCompanions() {
        return false;
    }

    @Override
    public boolean isLinear() {
        return true;
    }

    @Override
    @NonNull
    public List<TrackingEvent> getTrackingEvents(TrackingType type) {
        return Collections.emptyList();
    }

    @Override
    @NonNull
    public String getAdSystem() {
        return adSystem;
    }

    @Override
    public String getCreativeAdId() {
        return null;
    }

    @Override
    public String getCreativeId() {
        return null;
    }

    @Override
    @NonNull
    public Object getRawAd() {
        // An empty Optional is returned here, as in getRawCreative and getRawCompanion, rather
        // than null.
        return Optional.empty();
    }

    @Override
    @NonNull
    public Object getRawCreative() {
        return Optional.empty();
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mAbsoluteEndPosition;
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mAbsoluteStartPosition;
    }

    @NonNull
    @Override
    public String getId() {
        return mId;
    }

    @Override
    public long getDuration() {
        return mAbsoluteEndPosition - mAbsoluteStartPosition;
    }

    @Override
    public long getSkipOffset() {
        // A fixed -1, whereas BaseAd takes its skip offset from its creative.
        return -1;
    }

    @NonNull
    @Override
    public String getTitle() {
        return mTitle;
    }
}
