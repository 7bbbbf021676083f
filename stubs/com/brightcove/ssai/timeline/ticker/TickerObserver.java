package com.brightcove.ssai.timeline.ticker;

/** Stand-in for Brightcove's SSAI plugin (not served):  told the previous and the current playhead position (ms). */
public interface TickerObserver {
    void onTick(long previousPosition, long currentPosition);
}
