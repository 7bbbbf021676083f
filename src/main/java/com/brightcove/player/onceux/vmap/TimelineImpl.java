/*
 * Builds the playback timeline of a stitched SSAI stream from a VMAP document. Valid ad breaks are
 * grouped by their offset in content time, then laid out with content stretches into a segment map
 * keyed by absolute start position in the stitched stream, and a trigger map is generated from
 * that. The constructor reads the SSAI content length first, since end-of-content offsets and the
 * roll lengths depend on it. It then builds the segment map, which also fills adBreakMap and the
 * roll lengths, and only then the trigger map. The query methods convert between segment indices,
 * absolute stitched positions and positions relative to a segment or to the content, returning -1
 * or null for input out of range.
 */
package com.brightcove.player.onceux.vmap;

import android.util.SparseArray;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.vmap.AdBreak;
import com.brightcove.iab.vmap.AdSegment;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.onceux.OnceUxException;
import com.brightcove.player.onceux.OnceUxUtils;
import com.brightcove.player.onceux.SegmentDescriptor;
import com.brightcove.player.onceux.Timeline;
import com.brightcove.player.onceux.Trigger;
import com.brightcove.player.onceux.TriggerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the {@link Timeline}.
 */
public class TimelineImpl implements Timeline {

    /**
     * The default tag.
     */
    private static final String TAG = Timeline.class.getSimpleName();
    /**
     * Length of the content alone, without ads, taken from the SSAI extension; construction throws
     * unless it is positive.
     */
    private int contentLength;
    private int preRollLength;
    private int midRollLength;
    private int postRollLength;
    private int totalLength;
    /**
     * Maps each ad break to its absolute start in the stitched stream; filled while the segment
     * map is built.
     */
    private Map<AdBreak, Integer> adBreakMap = new HashMap<AdBreak, Integer>();
    /**
     * Keyed by absolute start position; SparseArray keeps keys sorted, so index order is playback
     * order.
     */
    private SparseArray<SegmentDescriptor> segmentMap = new SparseArray<>();
    private SparseArray<List<Trigger>> triggerMap = new SparseArray<>();

    /**
     * Timeline constructor.
     *
     * @param cacheId the URL the timeline is built for.
     * @param vmap the VMAP instance.
     * @throws OnceUxException if the content length of the VMAP document is missing or invalid.
     */
    public TimelineImpl(String cacheId, VMAP vmap) throws OnceUxException {
        List<AdBreak> adBreakList = vmap.getAdBreakList();
        // Must come before the segment map is built, because end-of-content offsets resolve to
        // contentLength and post-roll detection compares against it.
        contentLength = getSSAIContentLength(vmap);
        setupSegmentMap(vmap);
        if (segmentMap.size() > 0) {
            // Gets adBreakMap already filled by setupSegmentMap.
            TriggerMapGenerator tmg = new TriggerMapGenerator(vmap, segmentMap, adBreakMap);
            triggerMap = tmg.getTriggerMap();
        }
        String.format("Timeline for URL %s:", cacheId);
        String.format("  content uri: %s\n", OnceUxUtils.getContentUri(vmap));
        String.format("  content length: %d\n", contentLength);
        String.format("  pre-roll length: %d\n", preRollLength);
        String.format("  mid-roll length: %s\n", midRollLength);
        String.format("  post-roll length: %s\n", postRollLength);
        String.format("  total video length: %s\n", totalLength);
        String.format("  segment map:%s",
                OnceUxUtils.getSegmentMapAsString(segmentMap));
        String.format("  trigger map:%s",
                OnceUxUtils.getTriggerMapAsString(triggerMap));
    }

    /**
     * Compares trigger types by enum name; a position with no trigger list gives false.
     */
    private boolean containsTrigger(SparseArray<List<Trigger>> map, int index, TriggerType type) {
        boolean doesContain = false;
        List<Trigger> list = map.get(index);
        if (list != null) {
            for (Trigger t : list) {
                if (type.name().equals(t.getType().name())) {
                    doesContain = true;
                    break;
                }
            }
        }
        return doesContain;
    }

    /**
     * Valid absolute positions run from 0 up to, but not including, the sum of all segment
     * durations; for example, a 10 pre-roll plus 100 of content accepts 0 to 109.
     */
    private boolean isValidAbsolutePlayheadPosition(int position) {
        int length = 0;
        if (segmentMap.size() > 0) {
            for (int i = 0; i < segmentMap.size(); i++) {
                int key = segmentMap.keyAt(i);
                length += segmentMap.get(key).getDuration();
            }
        }
        return position >= 0 && position < length;
    }

    private boolean isValidSegmentIndex(int index) {
        return index >= 0 && index < segmentMap.size();
    }

    /**
     * The position must be non-negative, must lie before the end of the last segment (its key plus
     * its duration), and must be below the chosen segment's own duration for an ad segment or the
     * whole content length for a content segment.
     */
    private boolean isValidRelativePlayheadPosition(int segmentIndex, int position) {
        boolean valid = false;
        if (isValidSegmentIndex(segmentIndex)) {
            if (position > -1) {
                int lastSegmentIndex = segmentMap.size() - 1;
                int lastSegmentKey = segmentMap.keyAt(lastSegmentIndex);
                SegmentDescriptor lastSegmentDescriptor = segmentMap.get(lastSegmentKey);
                if (position < lastSegmentKey + lastSegmentDescriptor.getDuration()) {
                    int segmentKey = segmentMap.keyAt(segmentIndex);
                    int maxLength = (segmentMap.get(segmentKey).getType() == SegmentDescriptor.Type.AD)
                            ? segmentMap.get(segmentKey).getDuration() : contentLength;
                    if (position < maxLength) {
                        valid = true;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Lays the breaks back to back from position; for example, position 40 with durations 15 and
     * 10 maps them to 40 and 55.
     */
    private void processAdBreakList(List<AdBreak> adBreakList, int position) {
        int timeOffset = 0;
        for (AdBreak adBreak : adBreakList) {
            adBreakMap.put(adBreak, position + timeOffset);
            timeOffset += adBreak.getDuration();
        }
    }

    private int getAdSegmentLength(List<AdBreak> adBreakList) {
        int length = 0;
        for (AdBreak adBreak : adBreakList) {
            length += adBreak.getDuration();
        }
        return length;
    }

    /**
     * Groups valid breaks by content-time offset, in document order within each group. A break is
     * dropped when its duration is not positive or its offset is negative or Integer.MAX_VALUE;
     * otherwise its resolved offset is written back to it.
     */
    private SparseArray<List<AdBreak>> getAdSegmentMap(List<AdBreak> adBreakList) {
        SparseArray<List<AdBreak>> array = new SparseArray<List<AdBreak>>();
        for (AdBreak adBreak : adBreakList) {
            int timeOffset = adBreak.getTimeOffsetAsPosition();
            int duration = adBreak.getDuration();
            if (duration <= 0
                    || timeOffset <= -1
                    || timeOffset == Integer.MAX_VALUE) {
                final String msg = "Invalid ad break detected with raw time offset"
                    + " (%s), time offset position (%d) and duration: %d.";
                String.format(msg, adBreak.getTimeOffset(), timeOffset, duration);
            } else {
                // A time offset of Integer.MAX_VALUE - 1 marks the end of the content.
                if (timeOffset == Integer.MAX_VALUE - 1) {
                    // Keying post-rolls at contentLength is what processAdRollLengths and
                    // setupSegmentMap test to recognise them.
                    timeOffset = contentLength;
                }
                if (timeOffset != -1) {
                    adBreak.setTimeOffsetAsPosition(timeOffset);
                    // A new list is made for a new offset, and the put below stores it.
                    List<AdBreak> list = array.get(timeOffset, new ArrayList<AdBreak>());
                    list.add(adBreak);
                    array.put(timeOffset, list);
                }
            }
        }
        return array;
    }

    /**
     * message stays non-null on every failure path: a missing extension gives the "no content
     * length" text, a parse exception keeps the "not a number" text with the exception as cause,
     * and zero or a negative value gives the "positive" text.
     */
    private int getSSAIContentLength(VMAP vmap) throws OnceUxException {

        int length = -1;

        String message = null;
        Exception throwable = null;
        Extensions extensions = vmap.getExtensions();
        if (extensions == null || vmap.getExtensions().getBrightcoveSSAI() == null) {
            message = "Invalid Once/VMAP document: no content length is available!  Aborting.";
        } else {
            message = "Invalid Once/VMAP document: invalid content length detected (not a mumber).";
            try {
                length = vmap.getExtensions().getBrightcoveSSAI().getContentlengthAsPosition();
                if (length <= 0) {
                    message = "Invalid Once/VMAP document: content length must be "
                        + "non-zero and positive.";
                } else {
                    message = null;
                }
            } catch (Exception exception) {
                // Kept so the cause can be attached to the exception below.
                throwable = exception;
            }
        }

        if (message != null && throwable == null) {
            throw new OnceUxException(message);
        } else if (message != null && throwable != null) {
            throw new OnceUxException(message, throwable);
        }

        return length;
    }

    /**
     * A group keyed 0 is the pre-roll and one keyed contentLength is the post-roll; mid-roll is
     * everything else. Example: content 100, groups at 0 (10), 50 (20) and 100 (5) give pre 10,
     * post 5, total 135 and mid 20.
     */
    private void processAdRollLengths(SparseArray<List<AdBreak>> segments) {
        int size = segments.size();
        int endIndex = size - 1;
        preRollLength = endIndex > -1
                && segments.keyAt(0) == 0
                ? getAdSegmentLength(segments.valueAt(0))
                : 0;
        postRollLength = endIndex > -1
                && segments.keyAt(endIndex) == contentLength
                ? getAdSegmentLength(segments.valueAt(endIndex))
                : 0;
        totalLength = contentLength;
        for (int i = 0; i < size; i++) {
            totalLength += getAdSegmentLength(segments.valueAt(i));
        }
        midRollLength = totalLength - contentLength - preRollLength - postRollLength;
    }

    /**
     * Each ad group starts at its content offset plus all ad time before it. Tracing the example
     * above gives AD 0+10, CONTENT 10+50, AD 60+20, CONTENT 80+50 and AD 130+5, which sums to 135.
     */
    private void setupSegmentMap(VMAP vmap) {
        List<AdBreak> adBreakList = vmap.getAdBreakList();
        SparseArray<List<AdBreak>> segments = getAdSegmentMap(adBreakList);
        processAdRollLengths(segments);
        segmentMap = new SparseArray<SegmentDescriptor>();
        int adRollDelta = 0;
        for (int i = 0; i < segments.size(); i++) {
            int position = segments.keyAt(i);
            int adStart = position + adRollDelta;
            List<AdBreak> list = segments.valueAt(i);
            // The group's content-time offset; the content segment after the group resumes at that
            // same content position.
            int timeOffsetAsPosition = (list.size() > 0)
                    ? list.get(0).getTimeOffsetAsPosition()
                    : -1;
            processAdBreakList(list, adStart);
            int adRollLength = getAdSegmentLength(list);
            AdSegment adSegment = new AdSegment(new OnceUxAdSegmentImpl(list));
            segmentMap.put(
                    adStart,
                    new SegmentDescriptor(
                            SegmentDescriptor.Type.AD, timeOffsetAsPosition, adRollLength,
                            adSegment));
            adRollDelta += adRollLength;
            // A post-roll group has no content after it.
            if (position != contentLength) {
                int contentStart = adStart + adRollLength;
                // The content stretch runs in content time to the next group's offset, or to the
                // end of the content.
                int contentEnd = segments.size() > i + 1
                        ? segments.keyAt(i + 1)
                        : contentLength;
                segmentMap.put(
                        contentStart,
                        new SegmentDescriptor(
                                SegmentDescriptor.Type.CONTENT, timeOffsetAsPosition,
                                contentEnd - position));
            }
        }
        // Without a pre-roll, leading content fills 0 up to the first ad's start; with only a
        // group at 50 (20), this adds CONTENT 0+50 before AD 50+20.
        if (preRollLength == 0) {
            int preRollEnd = segmentMap.size() > 0
                    ? segmentMap.keyAt(0)
                    : contentLength;
            segmentMap.put(
                    0,
                    new SegmentDescriptor(
                            SegmentDescriptor.Type.CONTENT, 0, preRollEnd));
        }
    }

    @Override
    public int getContentLength() {
        return contentLength;
    }

    @Override
    public int getPreRollLength() {
        return preRollLength;
    }

    @Override
    public int getMidRollLength() {
        return midRollLength;
    }

    @Override
    public int getPostRollLength() {
        return postRollLength;
    }

    @Override
    public int getTotalLength() {
        return totalLength;
    }

    @Override
    public SparseArray<SegmentDescriptor> getSegmentMap() {
        return segmentMap;
    }

    @Override
    public SparseArray<List<Trigger>> getTriggerMap() {
        return triggerMap;
    }

    @Override
    public int getAbsolutePlayheadPosition(int segmentIndex, int relativePosition) {
        int position = -1;
        if (isValidRelativePlayheadPosition(segmentIndex, relativePosition)) {
            // The segment's absolute start plus the offset into it.
            position = segmentMap.keyAt(segmentIndex) + relativePosition;
        }
        return position;
    }

    /**
     * Adds up content durations in segment order and picks the first content segment whose running
     * end passes the position; in the example above, content position 60 gives index 3.
     */
    @Override
    public int getContentSegmentIndex(int position) {
        int segmentIndex = -1;
        if (position > -1) {
            int contentSegmentEnd = 0;
            for (int i = 0; i < segmentMap.size(); i++) {
                SegmentDescriptor descriptor = segmentMap.valueAt(i);
                if (descriptor.getType() == SegmentDescriptor.Type.CONTENT) {
                    contentSegmentEnd += descriptor.getDuration();
                    if (position < contentSegmentEnd) {
                        segmentIndex = i;
                        break;
                    }
                }
            }
        }
        return segmentIndex;
    }

    /**
     * Gives -1 for an index outside the segment map.
     */
    @Override
    public int getDuration(int segmentIndex) {
        int duration = -1;
        if (isValidSegmentIndex(segmentIndex)) {
            int key = segmentMap.keyAt(segmentIndex);
            SegmentDescriptor descriptor = segmentMap.get(key);
            duration = descriptor.getDuration();
        }
        return duration;
    }

    /**
     * Takes off the durations of ad segments before the containing segment; in the example above,
     * absolute 90 lies in index 3, and ads of 10 and 20 come before it, giving 60.
     */
    @Override
    public int getRelativePlayheadPosition(int absolutePosition) {
        int relativePosition = -1;
        if (isValidAbsolutePlayheadPosition(absolutePosition)) {
            relativePosition = absolutePosition;
            int segmentIndex = getSegmentIndex(absolutePosition);
            for (int i = 0; i < segmentIndex; i++) {
                int segmentKey = segmentMap.keyAt(i);
                SegmentDescriptor.Type segmentType = getType(i);
                if (segmentType == SegmentDescriptor.Type.AD) {
                    relativePosition -= segmentMap.valueAt(i).getDuration();
                }
            }
        }
        return relativePosition;
    }

    /**
     * Keys ascend, so the first segment whose end passes the position is the one that contains it;
     * an invalid position gives -1.
     */
    @Override
    public int getSegmentIndex(int absolutePosition) {
        if (isValidAbsolutePlayheadPosition(absolutePosition)) {
            for (int i = 0; i < segmentMap.size(); i++) {
                int segmentStart = segmentMap.keyAt(i);
                int segmentEnd = segmentStart + segmentMap.get(segmentStart).getDuration();
                if (segmentEnd > absolutePosition) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getStartPosition(int segmentIndex) {
        int startPosition = -1;
        if (isValidSegmentIndex(segmentIndex)) {
            startPosition = segmentMap.keyAt(segmentIndex);
        }
        return startPosition;
    }

    /**
     * Gives null when the index is at or past the segment count.
     */
    @Override
    public SegmentDescriptor.Type getType(int segmentIndex) {
        SegmentDescriptor.Type segmentType = null;
        int startPosition = -1;
        if (segmentIndex < segmentMap.size()) {
            startPosition = segmentMap.keyAt(segmentIndex);
        }
        if (startPosition != -1) {
            SegmentDescriptor segmentDescriptor = segmentMap.get(startPosition);
            segmentType = segmentDescriptor.getType();
        }
        return segmentType;
    }
}
