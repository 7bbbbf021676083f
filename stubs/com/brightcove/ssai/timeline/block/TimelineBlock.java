package com.brightcove.ssai.timeline.block;

import com.brightcove.ssai.ad.AdPod;

/** Stand-in for Brightcove's SSAI plugin (not served):  one stretch of an SSAI timeline, content or ad pod. A block that
 * does not take an update keeps the default, which leaves it unchanged. */
public interface TimelineBlock {

    long getAbsoluteOffset();

    AdPod getAdPod();

    long getDuration();

    long getRelativeOffset();

    boolean isAd();

    boolean isDynamic();

    default void updateAbsoluteOffset(long value) {
    }

    default void updateAdPod(AdPod adPod) {
    }

    default void updateDuration(long value) {
    }

    default void updateRelativeOffset(long value) {
    }
}
