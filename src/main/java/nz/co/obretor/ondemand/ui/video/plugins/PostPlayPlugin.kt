package nz.co.obretor.ondemand.ui.video.plugins

import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventType
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo

/**
 * Post-play for an episode that has a next one: when the player completes, it shows (DISPLAYING) and counts
 * [countdownSeconds] down; at 0 it is DISMISSED and plays [nextEpisode] in this player's place (through a
 * NavigateEvent, as its tile would). The viewer can play now, stop the count or go back (PostPlayClickListener).
 */
class PostPlayPlugin(
    eventEmitter: EventEmitter,
    val nextEpisode: ShowVideo,
    val countdownSeconds: Int
) {
    val stateSubject: BehaviorSubject<PostPlayState> = BehaviorSubject.createDefault(PostPlayState.INITIAL)
    private val timer = NextEpisodeCountdownTimer(countdownSeconds)

    /** The seconds left, each second while the count runs. */
    val countdown: Observable<Int> get() = timer.lazyCountdownState.value

    init {
        eventEmitter.on(EventType.COMPLETED) { onPlaybackEvent() }
        countdown.filter { it <= 0 }.subscribe { playNext() }
    }

    /** The episode played to its end: post-play shows and the count starts. */
    fun onPlaybackEvent() {
        if (stateSubject.value != PostPlayState.INITIAL) return
        stateSubject.onNext(PostPlayState.DISPLAYING)
        timer.start()
    }

    fun cancelCountdown() {
        timer.cancel()
    }

    fun playNext() {
        if (stateSubject.value == PostPlayState.DISMISSED) return
        stateSubject.onNext(PostPlayState.DISMISSED)
        // The next episode's player takes this one's place (flag 2: the screen that opens it finishes).
        OnDemandApp.instance.eventBus.post(NavigateEvent.fromMediaItem(nextEpisode, null).apply { addFlag(2) })
    }
}
