/*
 * Models a stretch of non-ad content on the timeline, so isAd is always false. It keeps its own
 * duration and absolute and relative offsets in milliseconds. Whether the block is dynamic is
 * fixed at creation. For a static block the update methods ignore their input and the values never
 * change. A block from createDynamicBlock starts at zero, and the caller fills in its values
 * through updateDuration, updateAbsoluteOffset and updateRelativeOffset.
 */
package com.brightcove.ssai.timeline.block;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;


/**
 * The class that represents a content block on the timeline.
 */
public class ContentBlock implements TimelineBlock {
    private long mDurationMs;
    private long mAbsoluteOffsetMs;
    private long mRelativeOffsetMs;
    private boolean mIsDynamic;
    private AdPod mAdPod;

    /**
     * Builds a static block, so the values given here are final; its pod comes from AdPod.create
     * with -1.
     */
    public static ContentBlock create(long durationMs, long absoluteOffsetMs, long relativeOffsetMs) {
        return new ContentBlock(durationMs, absoluteOffsetMs, relativeOffsetMs, AdPod.create(-1L), false /* isDynamic */);
    }

    /**
     * Builds a dynamic block with zero duration and offsets; these stay zero until the update
     * methods set them.
     */
    public static ContentBlock createDynamicBlock() {
        return new ContentBlock(0, 0, 0, AdPod.create(-1L), true /* isDynamic */);
    }

    public static ContentBlock create(long durationMs, long absoluteOffsetMs, long relativeOffsetMs, @NonNull AdPod adPod) {
        return new ContentBlock(durationMs, absoluteOffsetMs, relativeOffsetMs, adPod, false /* isDynamic */);
    }

    /**
     * Private so that only the factories set mIsDynamic; adPod is stored as passed, with no null
     * check here.
     */
    private ContentBlock(long durationMs, long absoluteOffsetMs, long relativeOffsetMs, @NonNull AdPod adPod, boolean isDynamic) {
        mDurationMs = durationMs;
        mAbsoluteOffsetMs = absoluteOffsetMs;
        mRelativeOffsetMs = relativeOffsetMs;
        mIsDynamic = isDynamic;
        mAdPod = adPod;
    }

    @Override
    public long getAbsoluteOffset() {
        return mAbsoluteOffsetMs;
    }

    @NonNull
    @Override
    public AdPod getAdPod() {
        return mAdPod;
    }

    @Override
    public long getDuration() {
        return mDurationMs;
    }

    @Override
    public long getRelativeOffset() {
        return mRelativeOffsetMs;
    }

    @Override
    public boolean isAd() {
        return false;
    }

    @Override
    public boolean isDynamic() {
        return mIsDynamic;
    }

    @Override
    public void updateAbsoluteOffset(long value) {
        // Only dynamic blocks change; for example, create(5000, 0, 0).updateAbsoluteOffset(100)
        // leaves the offset at 0.
        if (mIsDynamic) {
            mAbsoluteOffsetMs = value;
        }
    }

    @Override
    public void updateAdPod(@NonNull AdPod adPod) {
        // Leaves pod replacement to the interface's default behaviour.
        TimelineBlock.super.updateAdPod(adPod);
    }

    @Override
    public void updateDuration(long value) {
        if (mIsDynamic) {
            mDurationMs = value;
        }
    }

    @Override
    public void updateRelativeOffset(long value) {
        if (mIsDynamic) {
            mRelativeOffsetMs = value;
        }
    }

    @Override
    public String toString() {
        return "ContentBlock{" + "mAdPod=" + mAdPod + ", mDurationMs=" + mDurationMs + ", mAbsoluteOffsetMs=" + mAbsoluteOffsetMs + ", mRelativeOffsetMs=" + mRelativeOffsetMs + ", mIsDynamic=" + mIsDynamic + ", isAd=" + isAd() + "}";
    }
}
