package com.brightcove.player.event;

/** Stand-in for the Brightcove player SDK (not served here): a listener of the stand-in player's events. */
public interface EventListener {
    void processEvent(Event event);
}
