package com.brightcove.onceux;

import android.content.Context;
import android.os.Bundle;

import com.brightcove.onceux.event.ProgressEventHandler;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.onceux.FormatType;
import com.brightcove.player.onceux.ProtocolType;
import com.brightcove.player.onceux.Timeline;
import com.brightcove.player.view.BaseVideoView;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Converts seek and play positions from content-relative to absolute timeline positions. A forward
 * seek past ads first goes to an ad and completes after that ad segment ends.
 */
public class SeekManager extends AbstractOnceUxManager {

    private final String TAG = this.getClass().getSimpleName();
    private final String SEGMENT_INDEX = "segmentIndex";

    /**
    * An object that represents the ordered list of segments to play and is used here to
    * convert between relative and absolute seek and playhead positions.
    */
    private Timeline timeline;

    /**
     * The user can try to seek over multiple OnceUxAd items. Items are added or removed in the
     * SEEK_TO event handler, and the last item is polled and the list cleared in the
     * END_AD_SEGMENT event handler.
     */
    private Deque<OnceUxAd> delayedAbsoluteAdSeekPositionList = new ArrayDeque<OnceUxAd>();

    /**
     * Tracks whether playback is inside an ad segment and the current relative progress.
     */
    private ProgressManager progressManager;

    /**
     * -1 means no seek is pending. Otherwise it holds the relative destination replayed after
     * endAdSegment.
     */
    private int delayedSeekDestination;

    private ProgressEventHandler progressEventHandler;

    public SeekManager(Context context,
                         BaseVideoView videoView,
                         ProgressManager progressManager) {
        super(context, videoView, ProtocolType.VMAP, FormatType.XML);
        this.progressManager = progressManager;
        delayedSeekDestination = -1;
    }

    @Override
    protected void registerEventHandlers() {
        addListener("adDataReady", new AdDataReadyEventHandler());
        this.progressEventHandler = new ProgressEventHandler();
        addListener("adProgress", this.progressEventHandler);
        addListener("progress", this.progressEventHandler);
        addListener("endAdSegment", new EndAdSegmentEventHandler());
        addListener("play", new PlayEventHandler());
        addListener("seekTo", new SeekToEventHandler());
        addListener("completed", new CompletedEventHandler());
    }

    @Override
    void restoreSavedInstanceState(Bundle instanceState) {
        if (instanceState != null) {
            int segmentIndex = instanceState.getInt(SEGMENT_INDEX);
            if (progressEventHandler != null) {
                progressEventHandler.setSegmentIndex(segmentIndex);
            }
        }
    }

    @Override
    void saveInstanceState(Bundle outState) {
        if (outState != null) {
            // -1 is stored when no progress handler exists yet.
            outState.putInt(SEGMENT_INDEX,
                    progressEventHandler != null ? progressEventHandler.getSegmentIndex() : -1);
        }
    }

    /**
     * Also resets the shared ProgressManager.
     */
    void reset() {
        timeline = null;
        delayedAbsoluteAdSeekPositionList.clear();
        delayedSeekDestination = -1;
        if (progressEventHandler != null) {
            progressEventHandler.setToken(-1);
            progressEventHandler.setSegmentIndex(-1);
        }
        if (progressManager != null) {
            progressManager.reset();
        }
    }

    /**
     * Computes the absolute position to seek to. When seeking forward over ads outside an ad
     * segment, the seek goes to the last such ad and the intended destination is kept for later.
     * A previously delayed seek destination is used as the starting point if one is pending.
     *
     * @param seekDestination The intended destination.
     * @return The absolute seek position, or -1 if the seek is to be ignored.
     */
    private int findNextAbsoluteSeekToPosition(int seekDestination) {
        int result;
        if (progressManager.isInsideAdSegment()) {
            result = OnceUxUtil.getAdAbsolutePosition(timeline,
                        progressEventHandler.getSegmentIndex(), seekDestination);
        } else {
            // Starting from a pending destination lets repeated forward seeks accumulate every ad
            // crossed since the first one.
            int seekStartDestination = delayedSeekDestination == -1
                    ? progressManager.getProgress() : delayedSeekDestination;
            if (!videoView.getPlaybackController().isAdsDisabled()) {
                // Rewinding removes the ads between the two positions from the pending list.
                // Seeking forward adds them without duplicates.
                boolean rewindFlag = seekDestination < seekStartDestination;
                for (OnceUxAd adItem : OnceUxUtil.findAbsoluteAdSeekPositionList(timeline,
                        seekStartDestination, seekDestination)) {
                    if (rewindFlag) {
                        delayedAbsoluteAdSeekPositionList.remove(adItem);
                    } else {
                        if (!delayedAbsoluteAdSeekPositionList.contains(adItem)) {
                            delayedAbsoluteAdSeekPositionList.add(adItem);
                        }
                    }
                }
            }
            result = OnceUxUtil.getContentAbsolutePosition(timeline, seekDestination);
            // With ads pending, the seek goes to the ad last added and the real destination waits
            // for endAdSegment. -1 can only come from the content conversion when nothing is
            // pending.
            if (delayedAbsoluteAdSeekPositionList.isEmpty()) {
                delayedSeekDestination = -1;
            } else {
                OnceUxAd adItem = delayedAbsoluteAdSeekPositionList.peekLast();
                result = adItem.getAbsolutePosition();
                delayedSeekDestination = seekDestination;
            }
        }
        return result;
    }

    private class AdDataReadyEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            Object timelineValue = event.properties.get("vmapTimeline");
            Timeline tempTimeline = null;
            if (timelineValue != null && timelineValue instanceof Timeline) {
                tempTimeline = (Timeline) timelineValue;
            }
            timeline = tempTimeline;
        }
    }

    /**
     * Converts the requested seek position to an absolute one, keeping the original value, or
     * cancels the seek if no absolute position could be found.
     */
    private class SeekToEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            // A seek that already carries originalSeekPosition has been converted and is passed
            // through unchanged.
            if (!event.properties.containsKey("originalSeekPosition")) {
                int seekDestination = event.getIntegerProperty("seekPosition");
                int absoluteSeekDestination = findNextAbsoluteSeekToPosition(seekDestination);
                if (absoluteSeekDestination != -1) {
                    event.properties.put("originalSeekPosition", seekDestination);
                    event.properties.put("seekPosition", absoluteSeekDestination);
                } else {
                    event.preventDefault();
                    event.stopPropagation();
                }
            }
        }
    }

    private class CompletedEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            progressEventHandler.resetSegmentIndex();
        }
    }

    private class PlayEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            int relativePlayheadPosition =
                    event.getIntegerProperty("playheadPosition");
            String.format("PlayEventHandler: relativePlayheadPosition = %d", relativePlayheadPosition);
            // Position 0 is passed as is. If a positive position cannot be converted, play is
            // cancelled.
            if (relativePlayheadPosition > 0) {
                int absolutePlayheadPosition =
                        OnceUxUtil.getContentAbsolutePosition(timeline, relativePlayheadPosition);
                String.format("PlayEventHandler: absolutePlayheadPosition = %d", absolutePlayheadPosition);
                if (absolutePlayheadPosition != -1) {
                    event.properties.put("playheadPosition", absolutePlayheadPosition);
                } else {
                    event.preventDefault();
                    event.stopPropagation();
                }
            }
        }
    }

    private class EndAdSegmentEventHandler implements EventListener {

        @Override
        @Default
        public void processEvent(Event event) {
            String.format("Handling an END_AD_SEGMENT event with delayed seek value: %d.",
                    delayedSeekDestination);
            // The deferred seek is not replayed when the ad polled last has type 2. Either way the
            // list and destination are cleared, so it runs at most once.
            if (delayedSeekDestination > -1) {
                OnceUxAd adItem = delayedAbsoluteAdSeekPositionList.pollLast();
                if ((adItem == null || adItem.getType() != 2)) {
                    videoView.seekTo(delayedSeekDestination);
                }
                delayedAbsoluteAdSeekPositionList.clear();
                delayedSeekDestination = -1;
            }
        }
    }
}
