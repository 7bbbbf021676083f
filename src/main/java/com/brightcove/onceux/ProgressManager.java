/*
 * Rewrites the player's progress events so that the playhead and duration are relative to the
 * current ad segment or to the content alone. As playback crosses them, it also emits the VMAP
 * events that are keyed by absolute playhead position. The adDataReady event supplies an ascending
 * position-to-events map and a timeline. The progress handler then measures each playhead against
 * the last saved one and walks a nextPosition cursor through the map, emitting events and tracking
 * whether an ad segment is playing. Seek handlers move the cursor and can suppress events. While
 * in an ad, progress, play and pause are re-emitted as ad events carrying the ad id and title.
 */
package com.brightcove.onceux;

import android.util.SparseArray;

import com.brightcove.iab.vast.Ad;
import com.brightcove.iab.vast.InLine;
import com.brightcove.onceux.event.OnceUxEventListener;
import com.brightcove.player.controller.VideoPlaybackController;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.onceux.SegmentDescriptor;
import com.brightcove.player.onceux.Timeline;

import java.util.List;

/**
 * The handling of the vmap events manipulation of the playheadPosition and duration. First there is
 * a single handler for all of the progress events that handles the processing of the events from
 * OnceUX and the calculation of the playheadPosition and duration for each event.  That
 * processing is shared across several Java classes in this file.
 */
public class ProgressManager extends AbstractComponent {

    /**
     * Consulted only when a seek starts, to learn whether ads are disabled; it may be null.
     */
    private VideoPlaybackController mVideoPlaybackController;
    /**
     * Set from seekTo when ads are disabled and cleared on didSeekTo; while it is set, crossed
     * event keys are passed without emitting their events.
     */
    private boolean mSeekWithoutAds;

    /**
     * A map with ascending order keys of type {@link Integer} representing the playhead positions
     * of the vmap events, each mapped to the events to emit at that position.
     */
    private SparseArray<List<Event>> progressMap;

    /**
     * An object that represents the ordered list of segments to play, and is used the calculate the
     * duration and playhead position of the playback while we are inside ad Segments.
     */
    private Timeline timeline;

    /**
     * Set when a seek starts inside an ad segment; sendTrackingBeacon events are then dropped
     * until an endLinear event is emitted.
     */
    private boolean skipTrackingBeacons;

    /**
     * The last absolute playhead recorded by forward progress or by didSeekTo; the next progress
     * delta is measured from it.
     */
    private int savedPlayheadPosition;

    /**
     * The next position of content playhead to bother checking/processing events for. May be the
     * same as the current position.
     */
    private int nextPosition;

    /**
     * The playhead position relative to the current ad segment, or to the content outside ads.
     */
    private int progress;

    /**
     * The current ad segment's duration while in an ad, otherwise the content length.
     */
    private int duration;

    /**
     * The ID of the ad that has been started, null if no ad is playing.
     */
    private String adId;

    /**
     * The title of the ad that has been started, null if no ad is playing.
     */
    private String adTitle;

    private boolean insideAdSegment;

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Creates an instance with the given event emitter.
     *
     * @param eventEmitter The event emitter with which to register for events.
     */
    public ProgressManager(EventEmitter eventEmitter) {
        super(eventEmitter);

        // The progress handler takes the emitter because its base class constructor requires one.
        addListener("progress", new ProgressEventHandler(eventEmitter));
        addListener("seekTo", new SeekToEventHandler());
        addListener("didSeekTo", new DidSeekToEventHandler());
        addListener("didPlay", new DidPlayEventHandler());
        addListener("didPause", new DidPauseEventHandler());
        addListener("completed", new CompletedEventHandler());
        addListener("videoDurationChanged", new VideoDurationChangedEventHandler());
        addListener("adDataReady", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Each adDataReady replaces the map and the timeline. Most handlers dereference
                // the timeline, so this event must arrive first.
                progressMap = getProgressMap(event);
                timeline = getTimeline(event);
                // For keys {0, 15000}, the cursor starts at 0, so the first forward progress emits
                // the position-0 events; an empty map gives MAX_VALUE, so nothing fires.
                nextPosition = progressMap != null && progressMap.size() > 0 ?
                                progressMap.keyAt(0) : Integer.MAX_VALUE;
                savedPlayheadPosition = 0;
                progress = 0;
            }
        });
    }

    public boolean isInsideAdSegment() {
        return insideAdSegment;
    }

    public int getProgress() {
        return progress;
    }

    void setVideoPlaybackController(VideoPlaybackController videoPlaybackController) {
        this.mVideoPlaybackController = videoPlaybackController;
    }

    /**
     * Leaves the map and the timeline null until the next adDataReady repopulates them.
     */
    void reset() {
        progressMap = null;
        timeline = null;
        adId = null;
        adTitle = null;
        mSeekWithoutAds = false;
        insideAdSegment = false;
        skipTrackingBeacons = false;
        nextPosition = 0;
        savedPlayheadPosition = 0;
        progress = 0;
        duration = 0;
    }

    /**
     * Returns an empty map rather than null, so callers can use size and get without a null check.
     */
    private SparseArray<List<Event>> getProgressMap(Event event) {
        Object obj = event.properties.get("vmapEventMap");
        SparseArray<List<Event>> result = null;
        if (obj != null && obj instanceof SparseArray) {
            result = (SparseArray<List<Event>>) obj;
        }
        return (result == null ?  new SparseArray<List<Event>>() : result);
    }

    /**
     * Returns null when the property is missing or has another type.
     */
    private Timeline getTimeline(Event event) {
        Object obj = event.properties.get("vmapTimeline");
        Timeline result = null;
        if (obj != null && obj instanceof Timeline) {
            result = (Timeline) obj;
        }
        return result;
    }

    /**
     * Scans the keys in ascending order for the first one greater than currentPosition; at 0 it
     * returns the first key itself. For keys {0,10000,20000}, 12000 gives 20000, 0 gives 0, and
     * 25000 gives MAX_VALUE.
     */
    private int getNextPosition(int currentPosition) {
        int result = Integer.MAX_VALUE;
        for (int i = 0; i < progressMap.size(); i++) {
            if (progressMap.keyAt(i) > currentPosition || currentPosition == 0) {
                result = progressMap.keyAt(i);
                break;
            }
        }
        return result;
    }


    /**
     * Converts a content-relative position to an absolute one by adding the durations of AD
     * entries among the first segmentIndex segment-map entries. For example, a 15000 pre-roll and
     * a relative 5000 in segment 1 give 20000.
     */
    private int getAbsolutePosition(int relativePlayheadPosition) {
        int result;
        int contentLength = timeline.getContentLength();
        // Negative values become 0 and values past the content length become contentLength - 1;
        // exactly contentLength passes unchanged.
        int playheadPosition =
                relativePlayheadPosition < 0 ?
                        0 : relativePlayheadPosition > contentLength ?
                                contentLength - 1 : relativePlayheadPosition;
        int segmentIndex = timeline.getContentSegmentIndex(playheadPosition);
        int extraDuration = 0;
        for (int counter = 0; counter < segmentIndex; counter++) {
            int startTime = timeline.getSegmentMap().keyAt(counter);
            extraDuration += (timeline.getSegmentMap().get(startTime).getType() == SegmentDescriptor.Type.AD ?
                              timeline.getSegmentMap().get(startTime).getDuration() : 0);
        }
        result = extraDuration + playheadPosition;
        return result;
    }

    /**
     * Sends the OnceUX progress events to the registered listeners.
     */
    private void processOnceUxEvents() {
        // Only events keyed exactly at nextPosition are emitted; advancing the cursor is the
        // caller's job.
        List<Event> eventList = progressMap.get(nextPosition);
        if (eventList != null) {
            String.format("Processing %d events for playhead position: %d.", eventList.size(), nextPosition);
            for (Event curEvent : eventList) {
                if (skipTrackingBeacons) {
                    String eventType = curEvent.getType();
                    switch (eventType) {
                        case "sendTrackingBeacon":
                            // A skipped beacon is neither emitted nor marked executed; the
                            // endLinear that clears the flag is itself emitted.
                            continue;
                        case "endLinear":
                            skipTrackingBeacons = false;
                            break;
                        default:
                            break;
                    }
                }
                String.format("Emitting event of type: %s.", curEvent.getType());
                eventEmitter.emit(curEvent.getType(), curEvent.properties);
                // Each emitted event is marked in its own properties with executed set to 1.
                curEvent.properties.put("executed", 1);
                // The in-ad flag flips only after the segment event has been emitted.
                if (curEvent.getType().equals("startAdSegment")) {
                    insideAdSegment = true;
                } else if (curEvent.getType().equals("endAdSegment")) {
                    insideAdSegment = false;
                }
                // The title is taken only when the ad has an InLine; otherwise the previous title
                // is kept.
                if (curEvent.getType().equals("startAd")) {
                    Ad ad = (Ad) curEvent.properties.get("vastAd");
                    if (ad != null) {
                        adId = ad.getId();
                        InLine inLine = ad.getInLine();
                        if (inLine != null) {
                            adTitle = inLine.getAdTitle();
                        }
                    }
                } else if (curEvent.getType().equals("endAd")) {
                    adId = null;
                    adTitle = null;
                }
            }
        }
    }

    /**
     * Turns absolute progress events into relative ones and drives event emission from the
     * playhead movement.
     */
    private class ProgressEventHandler extends OnceUxEventListener {

        final String entryFormat = "At entry, PLAYHEAD_POSITION:VIDEO_DURATION:SEGMENT:progress:delta is %d:%d:%d:%d:%d.";
        final String changeFormat = "The OnceUX Plugin is changing duration and playheadPosition to %d/%d.";
        final String bufferingFormat = "Buffering at PLAYHEAD_POSITION:VIDEO_DURATION:progress: %d:%d:%d";
        final String exitFormat = "At exit, PLAYHEAD_POSITION:VIDEO_DURATION:SEGMENT:progress:delta is %d:%d:%d:%d:%d.";

        public ProgressEventHandler(EventEmitter eventEmitter) {
            super(eventEmitter);
        }

        @Override
        public void processEvent(Event event) {
            int playheadPosition = event.getIntegerProperty("playheadPosition");
            // A playhead beyond the total length is clamped to one below it.
            if (playheadPosition > timeline.getTotalLength()) {
                playheadPosition = timeline.getTotalLength() - 1;
            }
            int videoDuration = event.getIntegerProperty("duration");
            // The sign of the movement since the last saved playhead chooses forward, buffering or
            // rewind handling.
            int delta = playheadPosition - savedPlayheadPosition;
            int segmentIndex = timeline.getSegmentIndex(playheadPosition);
            event.properties.put("vmapSegmentIndex", segmentIndex);
            String.format(entryFormat, playheadPosition, videoDuration, segmentIndex, progress, delta);
            if (delta > 0) {
                progress += delta;
                processTimelineProgress(playheadPosition, progress);
            } else if (delta == 0) {
                // With no movement nothing is advanced and the saved playhead is unchanged.
                String.format(bufferingFormat, playheadPosition, videoDuration, progress);
            } else {  // delta < 0
                // On rewind the cursor never moves back, and the saved playhead stays put. With
                // keys {0,10000,30000} and the cursor at 30000, a rewind to 5000 yields 10000, max
                // keeps 30000, and no events repeat.
                nextPosition = Math.max(nextPosition, getNextPosition(playheadPosition));
            }
            // An index of -1 is treated as content.
            if (segmentIndex != -1
                    && timeline.getType(segmentIndex) == SegmentDescriptor.Type.AD) {
                // For an ad segment that starts at 60000 and lasts 30000, a playhead of 75000
                // reports progress 15000 and duration 30000.
                progress = playheadPosition - timeline.getStartPosition(segmentIndex);
                duration = timeline.getDuration(segmentIndex);
            } else {
                progress = timeline.getRelativePlayheadPosition(playheadPosition);
                duration = timeline.getContentLength();
            }
            // Downstream listeners see relative values, and the absolute playhead is kept under
            // originalPlayheadPosition.
            event.properties.put("duration", duration);
            event.properties.put("playheadPosition", progress);
            event.properties.put("originalPlayheadPosition", playheadPosition);
            if (insideAdSegment) {
                // Inside an ad, the plain progress event is stopped and its default prevented. The
                // same properties, plus the ad id and title, go out as adProgress.
                event.stopPropagation();
                event.preventDefault();
                event.properties.put("adId", adId);
                event.properties.put("adTitle", adTitle);
                eventEmitter.emit("adProgress", event.properties);
            }
            playheadPosition = event.getIntegerProperty("playheadPosition");
            videoDuration = event.getIntegerProperty("duration");
            String.format(exitFormat, playheadPosition, videoDuration, segmentIndex, progress, delta);
        }

        /**
         * Advances past every event key reached by the playhead in this call, so a jump across
         * several keys emits all of them. When mSeekWithoutAds is set, the keys are still passed,
         * so those events are never emitted.
         */
        private void processTimelineProgress(int playheadPosition, int progress) {
            savedPlayheadPosition = playheadPosition;
            // Loops so that a jump crossing several keys handles each one. For keys {5000,10000}
            // with the cursor at 5000, a playhead of 12000 runs twice and leaves the cursor at
            // MAX_VALUE.
            while (savedPlayheadPosition >= nextPosition) {
                if (!mSeekWithoutAds) {
                    processOnceUxEvents();
                }
                // Steps to the next key in ascending order; past the last key, MAX_VALUE ends the
                // walk.
                int nextIndex = progressMap.indexOfKey(nextPosition) + 1;
                if (nextIndex < progressMap.size()) {
                    nextPosition = progressMap.keyAt(nextIndex);
                } else {
                    nextPosition = Integer.MAX_VALUE;
                }
            }
        }
    }

    private class SeekToEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            if (insideAdSegment) {
                skipTrackingBeacons = true;
            }
            // A null controller counts as ads enabled.
            mSeekWithoutAds = mVideoPlaybackController == null ?
                    false : mVideoPlaybackController.isAdsDisabled();
        }
    }

    /**
     * Repositions the cursor after a seek has landed.
     */
    private class DidSeekToEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            int seekPosition = event.getIntegerProperty("seekPosition");
            SegmentDescriptor descriptor = timeline.getSegmentMap().get(seekPosition);
            // Segment-map keys are segment start times, so landing exactly on an ad start makes
            // that position the cursor, and its events fire on the next forward progress.
            if (descriptor != null && descriptor.getType() == SegmentDescriptor.Type.AD) {
                nextPosition = seekPosition;
            } else {
                // Progress is recomputed here only while no playhead has been saved yet and the
                // seek is not to the content end.
                if (savedPlayheadPosition == 0 && seekPosition != timeline.getContentLength()) {
                    progress = timeline.getRelativePlayheadPosition(seekPosition);
                }
                nextPosition = getNextPosition(seekPosition);
            }
            // The next progress delta counts from the landing point, and event emission resumes.
            savedPlayheadPosition = seekPosition;
            mSeekWithoutAds = false;
            String.format("DidSeekToEventHandler: savedPlayheadPosition = %d, progress = %d, nextPosition = %d",
                savedPlayheadPosition, progress, nextPosition);
        }
    }

    /**
     * While in an ad, play is echoed as adResumed with the ad id and title.
     */
    private class DidPlayEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            if (insideAdSegment) {
                event.properties.put("adId", adId);
                event.properties.put("adTitle", adTitle);
                eventEmitter.emit("adResumed", event.properties);
            }
        }
    }

    /**
     * While in an ad, pause is echoed as adPaused with the ad id and title.
     */
    private class DidPauseEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            if (insideAdSegment) {
                event.properties.put("adId", adId);
                event.properties.put("adTitle", adTitle);
                eventEmitter.emit("adPaused", event.properties);
            }
        }
    }

    /**
     * Emits the events keyed exactly at the total length, resets the counters and reports the
     * content end.
     */
    private class CompletedEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            nextPosition = timeline.getTotalLength();

            // Broadcast all the events not processed yet since they were skipped
            processOnceUxEvents();

            // Reset all numbers
            nextPosition = 0;
            savedPlayheadPosition = 0;
            progress = 0;
            // Both duration and playhead are set to the content length, so completion looks like
            // the end of the content.
            event.properties.put("duration", timeline.getContentLength());
            event.properties.put("playheadPosition", timeline.getContentLength());
        }
    }

    /**
     * While in an ad, the duration is the ad segment containing the saved playhead; otherwise it
     * is the content length.
     */
    private class VideoDurationChangedEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            if (insideAdSegment) {
                int segmentIndex = timeline.getSegmentIndex(savedPlayheadPosition);
                event.properties.put("duration", timeline.getDuration(segmentIndex));
            } else {
                event.properties.put("duration", timeline.getContentLength());
            }
        }
    }
}
