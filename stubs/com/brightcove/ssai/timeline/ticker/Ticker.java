package com.brightcove.ssai.timeline.ticker;

/** Stand-in for Brightcove's SSAI plugin (not served):  a playhead clock that tells its observers each time the position moves on. */
public interface Ticker {

    enum Position { PLAYER, TICKER }

    void registerObserver(TickerObserver observer);

    void reset();

    void start(Position startPosition);

    void start(long position);

    void stop();

    void tick();

    void unregisterObserver(TickerObserver observer);

    boolean isRunning();
}
