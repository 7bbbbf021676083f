/*
 * Polls the player's playhead every 20 ms on the main looper and notifies observers each time it
 * moves forward. A runnable that posts itself again calls tick while mIsStarted is set. start
 * posts that runnable, and internalStop clears the flag and removes any pending post. Each
 * observer receives the previous and current positions. stop does one last tick before halting,
 * and reset also drops the stored position and every observer.
 */
package com.brightcove.ssai.timeline.ticker;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.brightcove.player.display.VideoDisplayComponent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A timer class that allows us to ticks each time the current playhead position changes.
 */
class BrightcoveTicker implements Ticker {

    /**
     * Delay in milliseconds between the end of one poll and the next.
     */
    private static final int POLL_INTERVAL_MS = 20;

    /**
     * Copy-on-write, so an observer can register or unregister during onTick without disturbing
     * the loop in tick.
     */
    private final Set<TickerObserver> mTickerObservers = new CopyOnWriteArraySet<>();

    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Checking the flag first matters when stop is called from inside tick: this run still reposts
     * itself, and the next run sees the flag is false and ends the loop.
     */
    private Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsStarted) {
                tick();

                // Always call postDelayed on the mainThreadHandler that it's used to instantiate.
                mMainThreadHandler.postDelayed(this, POLL_INTERVAL_MS);
            }
        }
    };

    private VideoDisplayComponent mVideoDisplayComponent;
    /**
     * Last position sent to observers; tick only ever raises it, and only start or reset sets it
     * directly.
     */
    private long mCurrentPlayheadPositionMillis;
    private boolean mIsStarted;

    /**
     * Create a new instance of BrightcoveTicker.
     * @param videoDisplayComponent a reference to the video display component
     */
    public BrightcoveTicker(@NonNull VideoDisplayComponent videoDisplayComponent) {
        mVideoDisplayComponent = videoDisplayComponent;
    }

    @Override
    public void registerObserver(@NonNull TickerObserver observer) {
        mTickerObservers.add(observer);
    }

    @Override
    public void reset() {
        internalStop();
        mCurrentPlayheadPositionMillis = 0L;
        mTickerObservers.clear();
    }

    @Override
    public void start(@NonNull Position startPosition) {
        switch (startPosition) {
            case PLAYER:
                // PLAYER resumes from the player's own position and TICKER resumes from the last
                // ticked one; any other value leaves the ticker unchanged.
                start(mVideoDisplayComponent.getPlayerCurrentPosition());
                break;
            case TICKER:
                start(mCurrentPlayheadPositionMillis);
                break;
            default:
                break;
        }

    }

    @Override
    public void start(long position) {
        // Removing any pending runnable first keeps two polling loops from running at once.
        internalStop();

        mCurrentPlayheadPositionMillis = position;
        // Handler.post returns false if the looper is quitting; then isRunning reports false and
        // no ticks follow.
        mIsStarted = mMainThreadHandler.post(mTickRunnable);
    }

    @Override
    public void stop() {
        tickAndStop();
    }

    @Override
    public void tick() {
        long playerCurrentPositionMillis = mVideoDisplayComponent.getPlayerCurrentPosition();

        // Only forward motion notifies. For example, if the stored position is 1000 and the player
        // seeks back to 980, there is no tick and 1000 is kept, so observers hear nothing until
        // playback passes 1000. Negative player positions are ignored.
        if (playerCurrentPositionMillis >= 0 &&
                playerCurrentPositionMillis > mCurrentPlayheadPositionMillis) {
            long previousPosition = mCurrentPlayheadPositionMillis;
            mCurrentPlayheadPositionMillis = playerCurrentPositionMillis;

            for (TickerObserver observer : mTickerObservers) {
                observer.onTick(previousPosition, mCurrentPlayheadPositionMillis);
            }
        }
    }

    @Override
    public void unregisterObserver(@NonNull TickerObserver observer) {
        mTickerObservers.remove(observer);
    }

    @Override
    public boolean isRunning() {
        return mIsStarted;
    }

    private void internalStop() {
        mIsStarted = false;
        mMainThreadHandler.removeCallbacks(mTickRunnable);
    }

    /**
     * The closing tick delivers any progress made since the last poll before the loop halts.
     */
    private void tickAndStop() {
        tick();
        internalStop();
    }
}
