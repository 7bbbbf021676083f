package com.brightcove.onceux;

import androidx.annotation.NonNull;

import com.brightcove.player.onceux.SegmentDescriptor;
import com.brightcove.player.onceux.Timeline;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions are ints in the timeline's units. An absolute position is a content position with the
 * durations of the preceding ads added in.
 */
final class OnceUxUtil {

    /**
     * For a given content position, this determines the position it translates into
     * when ads are stitched into the timeline.
     */
    static int getContentAbsolutePosition(@NonNull Timeline timeline, int position) {
        int duration = timeline.getContentLength();
        int index;
        int absolutePosition;
        // The position is clamped first. A value past the content length becomes duration - 1,
        // while exactly duration is kept as is.
        if (position < 0) {
            position = 0;
        }
        if (position > duration) { // entire video length is acceptable
            position = duration - 1;
        }

         // get the index of the segment at position
        absolutePosition = position;
        // At exactly the content length, the last segment is used as the index. The loop then adds
        // every ad before the final segment but not the final segment itself.
        if (position == timeline.getContentLength()) { // special end case
            index = timeline.getSegmentMap().size() - 1;
        } else {
            index = timeline.getContentSegmentIndex(position);
        }
        // Adds the duration of each ad segment before the position's segment. Example: a 30-long
        // ad as segment 0 and position 10 falling in segment 1 gives 10 + 30 = 40.
        for (int i = 0; i < index; i++) {
            absolutePosition += timeline.getSegmentMap().get(timeline.getSegmentMap().keyAt(i))
                    .getType() == SegmentDescriptor.Type.AD ? timeline.getSegmentMap().
                    get(timeline.getSegmentMap().keyAt(i)).getDuration() : 0;
        }

        return absolutePosition;
    }

    /**
     * For a given ad index and position within that ad, this logic determines
     * the absolute offset in the timeline.
     * @param adIndex limits are [0, timeline.getSegmentMap().size())
     * @param position limits are [0, ad duration]
     * @return the absolute offset, or -1 if the arguments are out of range
     */
    static int getAdAbsolutePosition(@NonNull Timeline timeline, int adIndex, int position) {
        // The index is replaced by that entry's key, which is returned as the ad's absolute start.
        // A negative key is rejected like an out-of-range index.
        if (adIndex >= 0 && adIndex < timeline.getSegmentMap().size()) {
            adIndex = timeline.getSegmentMap().keyAt(adIndex);
        } else adIndex = -1;
        if (adIndex >= 0) { // it better be an ad.
            int duration = 0;
            duration = timeline.getSegmentMap().get(adIndex).getDuration();
            // Both ends are inclusive, so position == duration returns the offset where the ad
            // ends.
            if (position >= 0 && position <= duration) {
                return adIndex + position;
            } else return -1;
        } else return -1;
    }


    /**
     * Search for points in the timeline that represent ads.
     */
    @NonNull
    static List<OnceUxAd> findAbsoluteAdSeekPositionList(@NonNull Timeline timeline, int start, int finish) {
        List<OnceUxAd> seekPositionList = new ArrayList<>();
        int duration = timeline.getContentLength();
        int startContentSegmentIndex;
        int finishContentSegmentIndex;
        int offset = 0;
        // Both bounds are clamped to [0, content length] before any lookup.
        if (start < 0) {
            start = 0;
        } else if (start > duration) {
            start = duration;
        }
        if (finish < 0) {
            finish = 0;
        } else if (finish > duration) {
            finish = duration;
        }
        // A finish before the start means a backward seek.
        boolean rev = finish < start;

        // pts, the absolute position of start, decides which ads are kept in both directions.
        int pts = OnceUxUtil.getContentAbsolutePosition(timeline, start);

        if (rev) {
            startContentSegmentIndex = timeline.getContentSegmentIndex(start);
            finishContentSegmentIndex = timeline.getContentSegmentIndex(finish);
            // Backward: keeps ads from finish's segment through start's segment that begin before
            // pts.
            for (int i = finishContentSegmentIndex; i <= startContentSegmentIndex; i++) {
                if (timeline.getSegmentMap().get(timeline.getSegmentMap().keyAt(i)).getType() == SegmentDescriptor.Type.AD) {
                    offset = timeline.getSegmentMap().keyAt(i);
                    if (offset < pts) {
                        seekPositionList.add(new OnceUxAd(findAdType(timeline, offset), offset));
                    }
                }
            }
        } else {
            // Forward: scans from segment 0 up to, but not including, finish's segment. A finish
            // at the content end scans every segment.
            finishContentSegmentIndex = finish == duration ? timeline.getSegmentMap().size() : timeline.getContentSegmentIndex(finish);
            for (int i = 0; i < finishContentSegmentIndex; i++) {
                if (timeline.getSegmentMap().get(timeline.getSegmentMap().keyAt(i)).getType() == SegmentDescriptor.Type.AD) {
                    offset = timeline.getSegmentMap().keyAt(i);
                    // When start is 0, every ad in range is kept, including ones whose offset lies
                    // before pts, such as an ad at offset 0.
                    if (start == 0 || offset >= pts) {
                        seekPositionList.add(new OnceUxAd(findAdType(timeline, offset), offset));
                    }
                }
            }
        }
        return seekPositionList;
    }

    private static int findAdType(Timeline timeline, int adOffset) {
        int type = 0;
        // Gives 0 for an ad at offset 0, 2 for one at or past the absolute end of content, and 1
        // otherwise.
        if (adOffset == 0) {
            type = 0;
        } else if (adOffset >= getContentAbsolutePosition(timeline, timeline.getContentLength())) {
            type = 2;
        } else {
            type = 1;
        }
        return type;
    }
}
