package com.brightcove.player.display;

/** Stand-in for the Brightcove player SDK (not served):  the component that shows the video; the SSAI ticker reads its playhead (ms). */
public abstract class VideoDisplayComponent {
    public abstract long getPlayerCurrentPosition();
}
