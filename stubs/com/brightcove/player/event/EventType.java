/*
 * Holds the event name strings that the player's emitter and its listeners match on; the private
 * constructor keeps the class from being instantiated.
 */
package com.brightcove.player.event;

/** Stand-in for the Brightcove player SDK (not served here): the event names the stand-in player emits. */
public final class EventType {
    public static final String DID_SET_VIDEO = "didSetVideo";
    public static final String DID_SET_SOURCE = "didSetSource";
    public static final String DID_PLAY = "didPlay";
    public static final String DID_PAUSE = "didPause";
    public static final String DID_SEEK_TO = "didSeekTo";
    public static final String PROGRESS = "progress";
    public static final String CUE_POINT = "cuePoint";
    public static final String COMPLETED = "completed";
    public static final String ERROR = "error";
    // Events the stand-in player doesn't emit (ads, buffering, captions, orientation), as the SDK names them.
    public static final String READY_TO_PLAY = "readyToPlay";
    public static final String DID_STOP = "didStop";
    public static final String SEEK_TO = "seekTo";
    public static final String PLAY = "play";
    public static final String WILL_CHANGE_VIDEO = "willChangeVideo";
    public static final String VIDEO_DURATION_CHANGED = "videoDurationChanged";
    public static final String VIDEO_SIZE_KNOWN = "videoSizeKnown";
    public static final String CHANGE_ORIENTATION = "changeOrientation";
    public static final String BUFFERING_STARTED = "bufferingStarted";
    public static final String BUFFERING_COMPLETED = "bufferingCompleted";
    public static final String BUFFERED_UPDATE = "bufferedUpdate";
    public static final String CAPTIONS_LANGUAGES = "captionsLanguages";
    public static final String TOGGLE_CLOSED_CAPTIONS = "toggleClosedCaptions";
    public static final String AD_BREAK_STARTED = "adBreakStarted";
    public static final String AD_BREAK_COMPLETED = "adBreakCompleted";
    public static final String AD_STARTED = "adStarted";
    public static final String AD_PROGRESS = "adProgress";
    public static final String AD_PAUSED = "adPaused";
    public static final String AD_RESUMED = "adResumed";
    public static final String AD_COMPLETED = "adCompleted";
    public static final String AD_ERROR = "adError";
    public static final String WILL_INTERRUPT_CONTENT = "willInterruptContent";
    public static final String WILL_RESUME_CONTENT = "willResumeContent";
    public static final String ACTIVITY_STARTED = "activityStarted";
    public static final String ACTIVITY_STOPPED = "activityStopped";

    private EventType() {
    }
}
