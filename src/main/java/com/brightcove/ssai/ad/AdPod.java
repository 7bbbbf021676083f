package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

/**
 * This class is used to encapsulate an AdPod, an ordered group of AdBreaks starting at a
 * relative position. The AdPod provides a way for retrieving the AdBreak or Ad associated
 * with a given position.
 */
public class AdPod {

    private final Deque<AdBreak> mAdBreakList;
    private long mRelativeStartPosition;

    private AdPod(long relativeStartPosition, Deque<AdBreak> adBreakList) {
        mRelativeStartPosition = relativeStartPosition;
        mAdBreakList = adBreakList;
    }

    public static AdPod create(long position) {
        return new AdPod(position, new ArrayDeque<AdBreak>());
    }

    public static AdPod empty() {
        // A start of -1 marks an empty pod, as opposed to create(position).
        return new AdPod(-1, new ArrayDeque<AdBreak>());
    }

    public void addAdBreak(AdBreak adBreak) {
        // Breaks are only appended. Start and end are read from the first and last break, so
        // breaks must be added in time order for those values to hold.
        mAdBreakList.addLast(adBreak);
    }

    public long getAbsoluteEndPosition() {
        // Returns -1 when the pod has no breaks.
        return mAdBreakList.isEmpty() ? -1 : mAdBreakList.peekLast().getAbsoluteEndPosition();
    }

    public long getAbsoluteStartPosition() {
        return mAdBreakList.isEmpty() ? -1 : mAdBreakList.peekFirst().getAbsoluteStartPosition();
    }

    @Nullable
    public Ad<?> getAdAt(long userPosition) {

        AdBreak adBreak = getAdBreakAt(userPosition);
        // Returns null if no break covers the position, or if the covering break has no ad there.
        return adBreak != null ? adBreak.getAdAt(userPosition) : null;
    }

    /**
     * Returns the AdBreak corresponding to the given position, or null if no AdBreak
     * covers it.
     *
     * @param position the position whose AdBreak is required
     */
    @Nullable
    public AdBreak getAdBreakAt(long position) {
        AdBreak result = null;
        for (AdBreak adBreak: mAdBreakList) {
            // Both bounds are inclusive, and on a shared boundary the later break wins.
            if (position >= adBreak.getAbsoluteStartPosition() && position <= adBreak.getAbsoluteEndPosition()) {
                result = adBreak;
            }
        }
        return result;
    }

    /**
     * Returns the collection of the AdBreaks corresponding to the AdPod.
     *
     * @return unmodifiable Collection of AdBreak corresponding to the AdPod.
     */
    public Collection<AdBreak> getAdBreakList() {
        return Collections.unmodifiableCollection(mAdBreakList);
    }

    public long getDuration() {
        // This spans from the first start to the last end, so gaps between breaks are included.
        // For example, breaks 0-30000 and 60000-90000 give 90000. An empty pod gives -1.
        return !mAdBreakList.isEmpty() ? mAdBreakList.peekLast().getAbsoluteEndPosition() - mAdBreakList.peekFirst().getAbsoluteStartPosition() : -1;
    }

    public boolean isEmpty() {
        return mAdBreakList.isEmpty();
    }

    /**
     * Creates a new AdPod at the relative start position where a copy of the supplied
     * AdBreak deque is added.
     *
     * @param relativeStartPosition the start position of the AdPod
     * @param adBreakList some AdBreak collection
     * @return Newly created AdPod
     */
    public static AdPod create(long relativeStartPosition, @NonNull Deque<AdBreak> adBreakList) {
        // Copies the deque, so later changes to the caller's deque do not affect this pod.
        return new AdPod(relativeStartPosition, new ArrayDeque<>(adBreakList));
    }

    public long getRelativeStartPosition() {
        return mRelativeStartPosition;
    }
}
