package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.util.functional.Function2;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

/**
 * The AdBreak class represents an ad break. The AdBreak contains information such as
 * the list of ads in the break, its absolute start position and its absolute end position.
 */
public class AdBreak {

    /**
     * The order of this deque is the order getAdAt scans, and the last ad that covers a position
     * wins, so the order decides which ad is returned where ads overlap.
     */
    @NonNull
    private Deque<Ad> mAds;
    private long mEndPosition;
    private String mId;
    private long mStartPosition;

    /**
     * Create an AdBreak given its ID, a start position, an end position and a list
     * of ads in this AdBreak.
     *
     * @param id the AdBreak identifier
     * @param startPosition the start position of the break
     * @param endPosition the end position of the break
     * @param ads the deque of ads in the break
     */
    private AdBreak(@NonNull String id, long startPosition, long endPosition, @NonNull Deque<Ad> ads) {
        mId = id;
        mStartPosition = startPosition;
        mEndPosition = endPosition;
        mAds = ads;
    }

    /**
     * Factory method that creates an AdBreak by passing the given response object and
     * the start position to a Function2 object that does the actual processing.
     *
     * @param startPosition the start position of the Ad Break.
     * @param vastResponse the object the AdBreak is built from.
     * @param adBreakFunction a Function2 object that will process the response and create
     * the AdBreak.
     * @param <T> the type of the response object.
     *
     * @return the AdBreak built by the function.
     *
     * @throws Exception if the function fails
     */
    public static <T> AdBreak create(Long startPosition,
            @NonNull T vastResponse,
            @NonNull Function2<T, Long, AdBreak> adBreakFunction) throws Exception {
        // Exceptions thrown by the function reach the caller unchanged, and startPosition is
        // handed over as a Long, so a null value is not unboxed here.
        return adBreakFunction.apply(vastResponse, startPosition);
    }

    /**
     * This SlateAd filler is used to create an AdBreak containing only a SlateAd covering
     * the range specified by the start and end position absolute offsets.
     *
     * @param adBreakPosition timeline offset where the AdBreak will start
     * @param endPosition timeline offset where the AdBreak will end
     * @return AdBreak wrapping a SlateAd filler
     */
    public static AdBreak createSlate(long adBreakPosition, long endPosition) {
        // SlateAd throws IllegalArgumentException unless adBreakPosition is less than endPosition.
        SlateAd slateAd = new SlateAd(adBreakPosition, endPosition);
        ArrayDeque<Ad> ads = new ArrayDeque<>();
        ads.add(slateAd);
        // A slate break always has an empty ID. For example, createSlate(10000, 25000) covers
        // 10000 to 25000, and getDuration() returns 15000.
        return new AdBreak("", adBreakPosition, endPosition, ads);
    }

    /**
     * This method returns the Ad found at the specified timeline position from the list of ads.
     *
     * @param position the timeline position whose ad is needed.
     *
     * @return returns the last ad that covers the specified position or null
     * if there is no ad for the specified position.
     */
    @Nullable
    public Ad<?> getAdAt(long position) {
        Ad result = null;
        // Both bounds are inclusive. On a boundary that two ads share, the ad later in the deque
        // is returned. An empty break returns null.
        for (Ad ad : mAds) {
            if (position >= ad.getAbsoluteStartPosition() && position <= ad.getAbsoluteEndPosition()) {
                result = ad;
            }
        }
        return result;
    }

    /**
     * Returns the ads that belong to this AdBreak as an unmodifiable collection.
     *
     * @return unmodifiable collection of Ad
     */
    @NonNull
    public Collection<Ad> getAds() {
        // This is a read-only view of the deque itself, so it reflects the current contents.
        return Collections.unmodifiableCollection(mAds);
    }

    /**
     * Determines if an AdBreak contains a Slate.
     * @return true if this AdBreak contains a SlateAd
     */
    public boolean isSlate() {
        // Returns true if any ad in the break is a slate, not only when every ad is one.
        for (Ad ad : getAds()) {
            if (ad.getCategory() == Ad.Category.SLATE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Factory method to create a AdBreak from a list of ads.
     *
     * @param startPosition the absolute start position of the AdBreak.
     * @param endPosition the absolute end position of the AdBreak.
     * @param ads the Collection of Ads that are part of this AdBreak.
     *
     * @return a newly created AdBreak
     */
    public static AdBreak create(long startPosition, long endPosition, @NonNull Collection<Ad> ads) {
        // The ads are copied into a new deque in the collection's iteration order, so later
        // changes to the caller's collection are not seen. The ID is empty, and start is not
        // checked against end.
        return new AdBreak("", startPosition, endPosition, new ArrayDeque<>(ads));
    }

    /**
     * Factory method to create and AdBreak from a list of ads. The AdBreak is identified
     * by the ID and spans from the start position to the end position.
     *
     * @param id the ID of this AdBreak.
     * @param startPosition the absolute start position of the AdBreak.
     * @param endPosition the absolute end position of the AdBreak.
     * @param ads the Collection of Ads that are part of this AdBreak.
     *
     * @return a newly create AdBreak.
     */
    public static AdBreak create(@NonNull String id, long startPosition, long endPosition, @NonNull Collection<Ad> ads) {
        return new AdBreak(id, startPosition, endPosition, new ArrayDeque<>(ads));
    }

    /**
     * Returns the end absolute position of the AdBreak.
     *
     * @return the end absolute position of the AdBreak
     */
    public long getAbsoluteEndPosition() {
        return mEndPosition;
    }

    /**
     * Returns the absolute position of when this AdBreak starts.
     * @return the starting absolute position of this AdBreak
     */
    public long getAbsoluteStartPosition() {
        return mStartPosition;
    }

    /**
     * Returns the duration of the AdBreak.
     * @return the duration of the AdBreak
     */
    public long getDuration() {
        // For example, a break from 10000 to 40000 gives 30000. The result is negative if end is
        // before start, because nothing validates that.
        return mEndPosition - mStartPosition;
    }

    /**
     * Returns the ID of this AdBreak.
     * @return the ID of this AdBreak
     */
    public String getId() {
        return mId;
    }

}
