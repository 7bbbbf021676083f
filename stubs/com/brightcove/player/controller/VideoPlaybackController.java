package com.brightcove.player.controller;

/** Stand-in for the Brightcove player SDK (not served here): whether the player plays ads at cue points. */
public class VideoPlaybackController {
    private boolean adsDisabled;

    public void setAdsDisabled(boolean adsDisabled) {
        this.adsDisabled = adsDisabled;
    }

    public boolean isAdsDisabled() {
        return adsDisabled;
    }
}
