/*
 * Turns activity lifecycle calls, window focus, screen-off broadcasts and user interaction into a
 * state machine held in appState, and fires the callback when a session expires. In the foreground
 * a one-shot task on a single-thread executor fires after foregroundTimeout ms unless user
 * interaction or clearTimeout reschedules it. Entering PAUSED_LOST_FOCUS cancels that task and
 * stamps backgroundedTime, and returning to IN_FOREGROUND compares the time away with
 * backgroundTimeout. TIMED_OUT ignores every app event until clearTimeout, and the state is saved
 * to and restored from the activity Bundle.
 */
package com.welveza.security;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Tracks the activity lifecycle, window focus and user interaction, and notifies a
 * {@link TimeoutCallback} when the session times out, either while in the foreground or
 * after having been in the background for too long.
 */
public class TimeoutManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "TimeoutManager";

    /**
     * Callback that fires when the timeout is completed. This may be fired on a background
     * thread.
     */
    public interface TimeoutCallback {
        /**
         * Is called when a timeout is detected. This callback may run on a thread other than
         * the main thread.
         */
        public void onTimeout();
    }

    /**
     * Screen-off counts as focus loss; removing itself in onReceive makes it fire at most once per
     * resume, and the later pause unregister then finds nothing.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Treat the screen turning off as losing focus.
            TimeoutManager.this.onWindowFocusChanged(false);
            unregisterScreenOffReceiver(context);
        }
    };

    private long backgroundTimeout = -1;
    /**
     * -1 disables the foreground timer, so nothing is scheduled and updateBackgroundedTime stamps
     * the current time.
     */
    private long foregroundTimeout = -1;
    /**
     * Elapsed-realtime point from which time away is measured; -1 means none is recorded.
     */
    private long backgroundedTime = -1L;
    /**
     * Start of the pending foreground timer; -1 before any scheduling or after a cancel.
     */
    private long timeoutStartTime = -1;
    private ScheduledFuture<?> timeoutFuture;
    /**
     * A fresh manager starts here, so create and resume alone never bring it to IN_FOREGROUND; a
     * focus gain, user interaction or clearTimeout does.
     */
    protected TimeoutState appState = TimeoutState.PAUSED_LOST_FOCUS;
    private ScheduledExecutorService executor;
    private final TimeoutCallback callback;
    /**
     * Shared with the executor thread; synchronized is re-entrant, so nested paths such as
     * clearTimeout to scheduleTimeout to cancelScheduledTimeout do not block themselves.
     */
    private final Object lock = new Object();

    public TimeoutManager(final TimeoutCallback callback, long foregroundTimeoutMs, long backgroundTimeoutMs) {
        if (callback == null) {
            throw new NullPointerException("ForegroundTimeoutCallback must not be null");
        }

        this.callback = callback;
        // Non-positive values disable the foreground timer, and a non-positive background value
        // falls back to the raw foreground argument: (cb, 3000, 0) gives 3000/3000, (cb, 0, 5000)
        // gives -1/5000.
        this.foregroundTimeout = foregroundTimeoutMs > 0 ? foregroundTimeoutMs : -1;
        this.backgroundTimeout = backgroundTimeoutMs > 0 ? backgroundTimeoutMs : foregroundTimeoutMs;

        // Tests the raw arguments, so it throws only when both are exactly -1.
        if (foregroundTimeoutMs == -1 && backgroundTimeoutMs == -1) {
            throw new IllegalArgumentException("Must have at least 1 timeout value");
        }
    }

    public TimeoutManager(final TimeoutCallback callback, long timeoutMs) {
        this(callback, timeoutMs, timeoutMs);
    }

    /**
     * Resets the saved timeout time and reschedules a timeout. Use this method to extend the
     * current session.
     */
    public void clearTimeout() {
        // Sets the state directly, bypassing changeState, so it leaves TIMED_OUT without a
        // background check or onStateChanged and then restarts the timer.
        synchronized (lock) {
            backgroundedTime = -1L;
            appState = TimeoutState.IN_FOREGROUND;
            scheduleTimeout();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Restoring before CREATE lets the event act on the restored state, e.g. a restored PAUSED
        // moves to IN_FOREGROUND and runs the background check.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        onAppEvent(AppEvent.CREATE);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Activity should inform manager on resume.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        onAppEvent(AppEvent.RESUME);

        activity.getApplication().registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    /**
     * Activity should inform manager on pause.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        // Pausing stops the foreground timer only if focus was already lost, giving
        // PAUSED_LOST_FOCUS.
        onAppEvent(AppEvent.PAUSED);

        unregisterScreenOffReceiver(activity);
    }

    /**
     * Activity should inform manager to save state in case it gets killed completely.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outBundle) {
        saveState(outBundle);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        onAppEvent(hasFocus ? AppEvent.GAINED_FOCUS : AppEvent.LOST_FOCUS);
    }

    /**
     * Every interaction restarts the foreground timer, first regaining focus when not in the
     * foreground; in TIMED_OUT both steps do nothing.
     */
    public void onUserInteraction() {
        if (appState != TimeoutState.IN_FOREGROUND) {
            onAppEvent(AppEvent.GAINED_FOCUS);
        }

        scheduleTimeout();
    }

    private void scheduleTimeout() {
        if (foregroundTimeout == -1 || !canTimeout()) {
            return;
        }

        synchronized (lock) {
            if (appState == TimeoutState.TIMED_OUT) {
                return;
            }

            // Cancelling first keeps at most one pending task, so each call pushes the deadline
            // out.
            cancelScheduledTimeout();

            timeoutStartTime = SystemClock.elapsedRealtime();

            timeoutFuture = getExecutor().schedule(new Runnable() {
                @Override
                public void run() {
                    // cancel(true) interrupts a run already started, so a cancelled run exits
                    // before touching state.
                    if (Thread.interrupted()) {
                        return;
                    }
                    synchronized (lock) {
                        // A cancel made while this run waited for the lock also interrupts it.
                        if (Thread.interrupted()) {
                            return;
                        }
                        String message = "Session timed out. AppState = " + appState;
                        changeState(TimeoutState.TIMED_OUT);

                        // Runs on the executor thread with the lock held.
                        callback.onTimeout();
                    }
                }
            }, foregroundTimeout, TimeUnit.MILLISECONDS);
        }
    }

    private void cancelScheduledTimeout() {
        synchronized (lock) {
            if (timeoutFuture != null) {
                timeoutFuture.cancel(true);
            }
        }
        // -1 tells updateBackgroundedTime that no foreground timer is running.
        timeoutStartTime = -1;
    }

    private void onAppEvent(AppEvent event) {
        String.format(Locale.ENGLISH, "onAppEvent(event: %s, currentState: %s)", event, appState);

        // Events cannot leave TIMED_OUT; only clearTimeout does.
        if (appState == TimeoutState.TIMED_OUT) {
            return;
        }

        switch (event) {
            case CREATE:
            case RESUME:
                // Only PAUSED returns here; LOST_FOCUS and PAUSED_LOST_FOCUS wait for a focus
                // gain.
                if (appState == TimeoutState.PAUSED) {
                    changeState(TimeoutState.IN_FOREGROUND);
                }
                break;

            case PAUSED:
                // Pause after an earlier focus loss means backgrounded; otherwise it records
                // PAUSED unless already backgrounded.
                if (appState == TimeoutState.LOST_FOCUS) {
                    changeState(TimeoutState.PAUSED_LOST_FOCUS);

                } else if (appState != TimeoutState.PAUSED_LOST_FOCUS) {
                    changeState(TimeoutState.PAUSED);
                }
                break;

            case LOST_FOCUS:
                if (appState == TimeoutState.PAUSED) {
                    changeState(TimeoutState.PAUSED_LOST_FOCUS);

                } else if (appState != TimeoutState.PAUSED_LOST_FOCUS) {
                    changeState(TimeoutState.LOST_FOCUS);
                }
                break;

            case GAINED_FOCUS:
                changeState(TimeoutState.IN_FOREGROUND);
                break;
        }
    }

    private void updateBackgroundedTime() {
        synchronized (lock) {

            // With a foreground timer running, the away clock is backdated to when that timer
            // started, so idle foreground time counts toward backgroundTimeout.
            if (foregroundTimeout != -1 && timeoutStartTime != -1 && canTimeout()) {
                long timeElapsedSinceTimeoutStarted = SystemClock.elapsedRealtime() - timeoutStartTime;

                // A non-positive elapsed time counts as already timed out, with the stamp set a
                // full backgroundTimeout back.
                if (timeElapsedSinceTimeoutStarted <= 0) {
                    changeState(TimeoutState.TIMED_OUT);

                    backgroundedTime = SystemClock.elapsedRealtime() - backgroundTimeout;

                    // Take into account time spent in the foreground after the timeout started
                } else {
                    String.format(Locale.ENGLISH, "Taking elapsed time (%d) into account of backgrounded time", timeElapsedSinceTimeoutStarted);

                    // This equals timeoutStartTime: timer at 10000, background at 25000 gives
                    // 15000 elapsed and stamp 10000; back at 70000 with backgroundTimeout 60000,
                    // the diff of 60000 times out.
                    backgroundedTime = SystemClock.elapsedRealtime() - timeElapsedSinceTimeoutStarted;
                }

                // No timeouts in place
            } else {
                backgroundedTime = SystemClock.elapsedRealtime();
            }

            String.format(Locale.ENGLISH, "Set background time to %d", backgroundedTime);
        }
    }

    private synchronized void checkTimedOutFromBackground() {
        synchronized (lock) {
            // Nothing to check once timed out or with no stamp recorded.
            if (appState == TimeoutState.TIMED_OUT || backgroundedTime == -1) {
                return;
            }

            final long diff = SystemClock.elapsedRealtime() - backgroundedTime;
            // Exactly backgroundTimeout away already counts as timed out.
            final boolean hasTimedOut = diff >= backgroundTimeout;
            String.format(Locale.ENGLISH, "checkHasTimedOutFromBackgrounded(backgroundedTime: %d, diff: %dms (%ds)): %b", backgroundedTime, diff, diff / 1000, hasTimedOut);

            if (canTimeout()) {
                if (hasTimedOut) {
                    changeState(TimeoutState.TIMED_OUT);

                    // Runs on the thread that drove the state change, with the lock held.
                    callback.onTimeout();

                } else if (appState == TimeoutState.IN_FOREGROUND && backgroundedTime != -1) {
                    // Clears the stamp after a return in time, so the old absence is not counted
                    // again.
                    backgroundedTime = -1;
                }
            }
        }
    }

    private void changeState(TimeoutState newState) {
        final TimeoutState prevState = appState;
        // Side effects and onStateChanged run only on a real change.
        final boolean changed = newState != appState;
        appState = newState;

        if (changed) {
            String.format(Locale.ENGLISH, "App state changed from %s to %s", prevState, appState);

            switch (appState) {

                // The check must come before scheduling: if it moves to TIMED_OUT, scheduleTimeout
                // returns early.
                case IN_FOREGROUND:
                    // Check to see if we timed out while waiting
                    checkTimedOutFromBackground();

                    scheduleTimeout();
                    break;

                // Only this state stops the foreground timer; the stamp is taken before cancelling
                // because cancelling resets timeoutStartTime.
                case PAUSED_LOST_FOCUS:
                    // Update time app was away
                    updateBackgroundedTime();
                    cancelScheduledTimeout();
                    break;

            }

            onStateChanged(newState);
        }
    }

    /**
     * Subclass hook called after the transition's own side effects; does nothing by default.
     */
    protected void onStateChanged(TimeoutState newState) {
    }

    private void saveState(Bundle outBundle) {
        synchronized (lock) {
            outBundle.putLong("TMGR_SBT", backgroundedTime);
            outBundle.putSerializable("TMGR_AS", appState);
        }
        outBundle.putLong("TMGR_SBTM", backgroundTimeout);
    }

    private void restoreState(Bundle inBundle) {
        // Restores only while still in the initial state, so saved values never override a live state.
        if (appState == TimeoutState.PAUSED_LOST_FOCUS && backgroundedTime == -1L && inBundle != null) {
            // Missing keys keep the current values.
            foregroundTimeout = inBundle.getLong("TMGR_SFTM", foregroundTimeout);
            backgroundTimeout = inBundle.getLong("TMGR_SBTM", backgroundTimeout);

            synchronized (lock) {
                backgroundedTime = inBundle.getLong("TMGR_SBT", backgroundedTime);
                appState = (TimeoutState) inBundle.getSerializable("TMGR_AS");
            }

            // getSerializable returns null for a missing key, so a bundle without saved state
            // counts as timed out whenever timeouts are possible.
            if (appState == null) {
                appState = canTimeout() ? TimeoutState.TIMED_OUT : TimeoutState.IN_FOREGROUND;
            }
        }
    }

    private void unregisterScreenOffReceiver(Context ctx) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, e.g. after screen-off already removed it.
            ctx.getApplicationContext().unregisterReceiver(screenOffReceiver);
        } catch (IllegalArgumentException e) {
            // The receiver was not registered
        }
    }

    /**
     * Created lazily on first scheduling; protected so subclasses can supply another executor.
     */
    protected ScheduledExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        return executor;
    }

    /**
     * Subclass hook; when false nothing is scheduled and background checks neither time out nor
     * clear the stamp.
     */
    protected boolean canTimeout() {
        return true;
    }

    private enum AppEvent {
        PAUSED,
        RESUME,
        CREATE,
        GAINED_FOCUS,
        LOST_FOCUS,
    }

    protected enum TimeoutState {
        IN_FOREGROUND,
        PAUSED,
        LOST_FOCUS,
        /**
         * Paused and unfocused together mean backgrounded; PAUSED or LOST_FOCUS alone keep the
         * foreground timer running.
         */
        PAUSED_LOST_FOCUS,
        TIMED_OUT
    }

}
