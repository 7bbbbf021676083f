/*
 * Runs a 15-second end-of-episode countdown that starts when playback reaches the credits position
 * found from the video's CREDITS code cue point. The player feeds positions in: onPlaybackPosition
 * starts a PENDING countdown, and onSeekPosition sends seeks well past the credits back to them.
 * While RUNNING, tick reposts itself every 50 ms on a Handler and pushes ProgressEvents into
 * countdownState until progress reaches 1, then sends one final event of 1.0 and 0 seconds.
 */
package nz.co.obretor.ondemand.support.util

import android.os.Handler

import com.brightcove.player.model.CuePoint
import com.brightcove.player.model.Video
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.subjects.BehaviorSubject

import kotlin.math.min

class EndOfEpisodeCountdownTimer(
    video: Video,
    private var remainingMillis: Int = COUNTDOWN_DURATION_MILLIS
) {

    // Reactive
    val countdownState: BehaviorSubject<TimerEvent?> by lazy {
        // BehaviorSubject replays the latest event, so a late subscriber sees the current
        // progress.
        BehaviorSubject.create<TimerEvent?>()
    }

    sealed class TimerEvent {
        data class SeekEvent(val seekToPositionMillis: Int) : TimerEvent()
        data class ProgressEvent(
            val progress: Double,
            val secondsRemaining: Int
        ) : TimerEvent()
    }

    private var startTime: Long = -1L
    private var state = State.PENDING
    /**
     * Handler() binds to the constructing thread's Looper, so ticks run on that thread.
     */
    private val handler = Handler()
    private val tickRunnable = Runnable { tick() }
    private enum class State { PENDING, RUNNING, CANCELLED }

    // Position at which the countdown starts, or -1 while no credits cue point has been found.
    private var creditsPosition: Int = -1

    init {
        findCreditsCuePoint(video)
    }

    fun start() {
        state = State.RUNNING
        startTime = System.currentTimeMillis()
        handler.postDelayed(tickRunnable, 50L)
    }

    fun cancel() {
        // Only flips state: a tick already posted still runs, but it emits nothing and stops
        // reposting.
        state = State.CANCELLED
    }

    fun reset() {
        state = State.PENDING
        remainingMillis = COUNTDOWN_DURATION_MILLIS
    }

    fun onSeekPosition(position: Int) {
        // Without a CREDITS cue point, every call only records a non-fatal to Crashlytics.
        if (creditsPosition == -1) {
            FirebaseCrashlytics.getInstance().recordException(
                Exception("determinePostPlayCuePoint() should have been called when this object was constructed, but it wasn't")
            )
            return
        }

        // Seek safety (seek ahead 1 sec)
        if (position >= creditsPosition + 1000) {
            // For example, with credits at 1,783,000, a seek to 1,783,500 emits nothing, while a
            // seek to 1,790,000 emits SeekEvent(1,783,000).
            countdownState.onNext(TimerEvent.SeekEvent(creditsPosition))
        }
    }

    fun onPlaybackPosition(position: Int) {
        if (creditsPosition == -1) {
            FirebaseCrashlytics.getInstance().recordException(
                Exception("determinePostPlayCuePoint() should have been called when this object was constructed, but it wasn't")
            )
            return
        }

        // Once playback reaches the credits position, we can start counting down
        if (state == State.PENDING && position >= creditsPosition) {
            start()
        }
    }

    private fun findCreditsCuePoint(video: Video) {
        for (cuePoint in video.cuePoints) {
            if (cuePoint.cuePointType == CuePoint.CuePointType.CODE
                    && cuePoint.getStringProperty("name") == "CREDITS") {

                // For example, a cue at 1,790,000 in a 1,800,000 ms video gives min(1,790,000,
                // 1,783,000) = 1,783,000, so the countdown starts at least 17 s before the end.
                creditsPosition = min(
                        cuePoint.position,
                        video.duration - 17000
                )
                break
            }
        }
    }

    private fun tick() {
        if (startTime < 0) {
            throw IllegalStateException("Countdown timer was not started before it started ticking!")
        }

        if (state == State.RUNNING) {
            val millisRemaining = remainingMillis
            // Uses remainingMillis from the previous tick, so with the default start value the
            // first tick reports 0. With 6,000 ms left, progress is 1 - 6000/15000 = 0.6.
            val progress = 1.000 - (millisRemaining.toDouble() / COUNTDOWN_DURATION_MILLIS.toDouble())

            if (progress < 1.000) {
                remainingMillis = COUNTDOWN_DURATION_MILLIS - (System.currentTimeMillis() - startTime).toInt()
                countdownState.onNext(TimerEvent.ProgressEvent(
                        progress = progress,
                        secondsRemaining = remainingMillis / 1000
                ))
                handler.postDelayed(tickRunnable, 50L) // This updates ~20 fps
            } else {
                countdownState.onNext(
                    TimerEvent.ProgressEvent(
                        1.0,
                        0
                    )
                )
            }
        }
    }

    companion object {
        private const val COUNTDOWN_DURATION_MILLIS = 15000
    }
}
