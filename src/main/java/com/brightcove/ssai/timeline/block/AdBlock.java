package com.brightcove.ssai.timeline.block;

import androidx.annotation.NonNull;

import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdPod;


/**
 * The class that represents an ad block on the timeline.
 */
public class AdBlock implements TimelineBlock {
    /**
     * Not final, because updateAdPod replaces it on dynamic blocks.
     */
    @NonNull
    private AdPod mAdPod;
    private final boolean mIsDynamic;

    /**
     * Create an instance of AdBlock
     * @param adPod the adPod associated with this block.
     */
    public AdBlock(@NonNull AdPod adPod) {
        this(adPod, false /* isDynamic */);
    }

    /**
     * Create an instance of AdBlock
     * @param adPod the adPod associated with this block.
     * @param isDynamic a boolean flag indicating whether the block is dynamic
     */
    public AdBlock(@NonNull AdPod adPod, boolean isDynamic) {
        mAdPod = Objects.requireNonNull(adPod, "AdPod must not be null");
        mIsDynamic = isDynamic;
    }

    /**
     * Offsets and duration are read from the current pod on each call, so they follow a pod
     * swapped in by updateAdPod.
     */
    @Override
    public long getAbsoluteOffset() {
        return mAdPod.getAbsoluteStartPosition();
    }

    @NonNull
    @Override
    public AdPod getAdPod() {
        return mAdPod;
    }

    @Override
    public long getDuration() {
        return mAdPod.getDuration();
    }

    @Override
    public long getRelativeOffset() {
        return mAdPod.getRelativeStartPosition();
    }

    @Override
    public boolean isAd() {
        return true;
    }

    @Override
    public boolean isDynamic() {
        return mIsDynamic;
    }

    @Override
    public String toString() {
        return "AdBlock{" + "mAdPod=" + mAdPod + ", mDurationMs=" + getDuration() + ", mAbsoluteOffsetMs=" + getAbsoluteOffset() + ", mRelativeOffsetMs=" + getRelativeOffset() + ", mIsDynamic=" + isDynamic() + ", isAd=" + isAd() + "}";
    }

    @Override
    public void updateAbsoluteOffset(long value) {
        TimelineBlock.super.updateAbsoluteOffset(value);
    }

    @Override
    public void updateAdPod(@NonNull AdPod adPod) {
        // Only dynamic blocks accept a new pod. On a static block the call is ignored, and the
        // null check is skipped as well.
        if (mIsDynamic) {
            mAdPod = Objects.requireNonNull(adPod, "AdPod must not be null");
        }
    }

    @Override
    public void updateDuration(long value) {
        TimelineBlock.super.updateDuration(value);
    }

    @Override
    public void updateRelativeOffset(long value) {
        TimelineBlock.super.updateRelativeOffset(value);
    }
}
