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

    private EventType() {
    }
}
