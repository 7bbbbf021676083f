package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.logging.Log;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

/**
 * Base implementation of the Ad interface.
 *
 * @param <T> the type of the object representing the Ad
 */
class BaseAd<T> implements Ad<T> {

    private static final String TAG = "BaseAd";

    /**
     * adSystem is required by the constructor. creativeId and creativeAdId carry no NonNull
     * annotation and may be null.
     */
    private final String adSystem;
    private final String creativeAdId;
    private final String creativeId;


    /**
     * Represents the main creative for the ad
     */
    private final Creative<? extends T> mCreative;
    private final String mId;
    private final T mRawAd;

    /**
     * Tracking events of the ad, keyed by tracking type.
     */
    private final Multimap<TrackingType, TrackingEvent> mTrackingMultimap;
    private final String mTitle;

    /**
     * Constructor for the BaseAd class. This constructor will be used to initialize an Ad implementation
     * with an identifier, a title, its creative and its raw representation.
     *
     * @param id the identifier of the Ad
     * @param title displayable title of the Ad
     * @param adSystem the ad system associated with this ad.
     * @param mainCreative the main creative for this ad.
     * @param trackingEventMultimap tracking events for the ad.
     * @param rawAd the raw representation of the Ad
     * @param creativeId creativeId string identifier
     * @param creativeAdId creativeAdId string identifier
     */
    public BaseAd(@NonNull String id, @NonNull String title, @NonNull String adSystem, @NonNull Creative<? extends T> mainCreative, @NonNull Multimap<TrackingType, TrackingEvent> trackingEventMultimap, @NonNull T rawAd, String creativeId, String creativeAdId) {
        // References are stored as passed, so the creative and the multimap are shared with the
        // caller.
        mId = id;
        mTitle = title;
        this.adSystem = adSystem;
        this.creativeId = creativeId;
        this.creativeAdId = creativeAdId;
        mCreative = mainCreative;
        mTrackingMultimap = trackingEventMultimap;
        mRawAd = rawAd;
    }


    /**
     * Returns the end absolute position of the Ad
     *
     * @return the end absolute position of the Ad
     */
    @Override
    public long getAbsoluteEndPosition() {
        // Positions, duration, skip offset, clicks and companions all come from the main creative,
        // not from fields of this ad.
        return mCreative.getAbsoluteEndPosition();
    }

    /**
     * Returns the start absolute position of the Ad
     *
     * @return the start absolute position of the Ad
     */
    @Override
    public long getAbsoluteStartPosition() {
        return mCreative.getAbsoluteStartPosition();
    }

    @Override
    @NonNull
    public Category getCategory() {
        // Always STANDARD. AdBreak.isSlate tells ads apart only by category, so an ad is never
        // reported as a slate by this class.
        return Category.STANDARD;
    }

    /**
     * This getter could be used to get the number of companions in this Ad.
     *
     * @return the number of companions.
     */
    @Override
    public int getCompanionCount() {
        return mCreative.getCompanionCount();
    }

    /**
     * Returns the CreativeClicks for the main creative on the ad as a wrapper to multiple Click objects.
     *
     * @return the collection of Clicks from the creative
     */
    @Override
    @Nullable
    public CreativeClicks getCreativeClicks() {
        // May be null when the main creative has no clicks.
        return mCreative.getMainCreativeClicks();
    }

    /**
     * Returns the tracking events associated with a given tracking event type
     * for the linear creative or a companion.
     *
     * @param trackingType tracking event type whose TrackingEvents are needed
     * @param type whether the linear or the companion events are needed
     * @return list<TrackingEvent> corresponding to the type parameter, empty if the type is not supported
     */
    @Override
    @NonNull
    public List<TrackingEvent> getCreativeTrackingEvents(@NonNull com.brightcove.ssai.ad.TrackingType trackingType, @NonNull Type type) {
        // Switching on a null type throws NullPointerException. Any enum value other than LINEAR
        // or COMPANION is logged and gives an empty list instead of an exception.
        switch (type) {
            case LINEAR:
                return mCreative.getLinearTrackingEventsForType(trackingType);
            case COMPANION:
                return mCreative.getCompanionTrackingEventsForType(trackingType);
            default:
                Log.e(TAG, "Type not supported: " + type);
                return Collections.emptyList();
        }
    }

    /**
     * Returns the duration of the Ad.
     *
     * @return the duration of the Ad
     */
    @Override
    public long getDuration() {
        return mCreative.getDuration();
    }

    @Override
    @Nullable
    public T getRawCompanion() {
        return mCreative.getCompanionRawValue();
    }

    /**
     * Returns the raw representation of the main creative of the ad.
     *
     * @return the raw object with the representation of the main creative
     */
    @Override
    @NonNull
    public T getRawCreative() {
        return mCreative.getMainCreativeRawValue();
    }

    /**
     * Returns the duration after which the ad could be skipped.
     *
     * @return the skip offset of the main creative.
     */
    @Override
    public long getSkipOffset() {
        return mCreative.getSkipOffset();
    }

    @Override
    public boolean hasCompanions() {
        return mCreative.hasCompanions();
    }

    /**
     * Returns the Tracking events of the specific type.
     *
     * @param trackingType the type of the tracking event
     *
     * @return List of TrackingEvents
     */
    @Override
    @NonNull
    public List<TrackingEvent> getTrackingEvents(TrackingType trackingType) {
        // These are the ad-level tracking events held by this ad. They are separate from the
        // creative-level events returned by getCreativeTrackingEvents.
        return mTrackingMultimap.get(trackingType);
    }

    /**
     * Checks if the Ad is linear.
     *
     * @return true if the main creative on the ad is linear.
     */
    @Override
    public boolean isLinear() {
        return mCreative.isLinear();
    }

    @Override
    @NonNull
    public String getAdSystem() {
        return adSystem;
    }

    @Override
    public String getCreativeAdId() {
        return creativeAdId;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    /**
     * Returns the identifier of the Ad.
     * @return the Ad's identifier.
     */
    @Override
    @NonNull
    public String getId() {
        return mId;
    }

    @Override
    @NonNull
    public T getRawAd() {
        return mRawAd;
    }

    @Override
    @NonNull
    public String getTitle() {
        return mTitle;
    }

    @Override
    @NonNull
    public String toString() {
        // Returns the title, so log output shows the title rather than an object identity.
        return mTitle;
    }

}
