package com.brightcove.ssai.timeline;

import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Brightcove's SSAI plugin (not served):  the SSAI stream's timeline, its content and ad blocks in order,
 * of which the player asks whether an ad plays at a position (ms of the whole stream). */
public class Timeline {

    private final List<TimelineBlock> blocks;

    public Timeline(List<TimelineBlock> blocks) {
        this.blocks = new ArrayList<>(blocks);
    }

    public List<TimelineBlock> getBlocks() {
        return blocks;
    }

    public boolean isPlayingAd(long absolutePosition) {
        for (TimelineBlock block : blocks) {
            if (block.isAd() && absolutePosition >= block.getAbsoluteOffset()
                    && absolutePosition < block.getAbsoluteOffset() + block.getDuration()) {
                return true;
            }
        }
        return false;
    }
}
