package nz.co.obretor.ondemand.ui.video.plugins

import android.os.Handler
import android.os.Looper
import io.reactivex.subjects.BehaviorSubject

/**
 * Countdown timer for the next episode. Ticks are posted on the main looper; the remaining
 * countdown value is emitted through [lazyCountdownState] and the timer state through [state].
 */
internal class NextEpisodeCountdownTimer(
    private var countdownSeconds: Int,
) {

    enum class State {
        PENDING,
        RUNNING,
        CANCELLED
    }

    /**
     * The publisher is created on first access, at the latest on the first tick.
     */
    val lazyCountdownState = lazy { BehaviorSubject.create<Int>() }
    val state: BehaviorSubject<State> = BehaviorSubject.createDefault(State.PENDING)

    private var remainingMillis = -1L
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Each tick emits the decremented count and reposts itself after 1000 ms while the count is
     * above zero. Starting from 3 it emits 2, 1, 0 and then sets CANCELLED.
     */
    private val tickRunnable: Runnable = Runnable {
        countdownSeconds--
        remainingMillis -= 1000L
        lazyCountdownState.value.onNext(countdownSeconds)
        if (countdownSeconds > 0) {
            handler.postDelayed(tickRunnable, 1000L)
            state.onNext(State.RUNNING)
        } else {
            state.onNext(State.CANCELLED)
        }
    }

    /** Counts down from [countdownSeconds], one tick a second. */
    fun start() {
        remainingMillis = countdownSeconds * 1000L
        state.onNext(State.RUNNING)
        handler.postDelayed(tickRunnable, 1000L)
    }

    /** Stops the count where it is. */
    fun cancel() {
        handler.removeCallbacks(tickRunnable)
        state.onNext(State.CANCELLED)
    }

    companion object
}
