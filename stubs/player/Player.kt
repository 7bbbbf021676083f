// Stand-in for the vstb7 SDK's low-level player interface (the SDK runtime is not here): what a rendering
// backend (the local renderer, or a Cast receiver through CastPlayerAdapter) offers the SDK's player, and the
// listener it reports to (player events by code, errors).
package player

import android.widget.FrameLayout
import errors.PlayerError
import media.PlayerConfig
import media.PlayerTrack
import media.SeekPreference
import stats.PlaybackStats


/** Told of playback progress and state by a player. */
fun interface PlaybackObserver {
    fun onPlaybackEvent(event: Int, positionMs: Long, durationMs: Long)
}

interface Player {
    var playerConfig: PlayerConfig
    fun getAvailableTracks(type: PlayerTrack.Type): Array<PlayerTrack>
    fun getAvailableTrackLabels(type: PlayerTrack.Type): Array<String>
    fun getActiveTrack(type: PlayerTrack.Type): PlayerTrack?
    fun setPreferredTrack(type: PlayerTrack.Type, variantInfo: PlayerTrack)
    fun getPlaybackRate(): Float
    fun setPlaybackRate(rate: Float)
    fun isReady(): Boolean
    fun isBuffering(): Boolean
    fun isPlaying(): Boolean
    fun isPlayingAd(): Boolean
    fun isLive(): Boolean
    fun setPlaybackObserver(e: PlaybackObserver?)
    fun load()
    fun play()
    fun pause()
    fun stop()
    fun release()
    fun seekTo(position: Long, seekPreference: SeekPreference?)
    fun seekForward()
    fun seekBackward()
    fun seekToLive()
    fun getAudioVolume(): Float
    fun setAudioVolume(volume: Float)
    fun getPlaybackStats(): PlaybackStats
    fun getVideoLayout(): FrameLayout?
    fun getOverlayLayout(): FrameLayout?
    fun getPlayerInstance(): Any?
    /** The stream's tracks as the backend lists them; null when it keeps none. */
    fun getMediaTracks(): List<*>? = null
    /** The queue item playing now (a Cast MediaQueueItem on a receiver); null without a queue. */
    fun getCurrentQueueItem(): Any? = null
    fun jumpToNextItem() {}

    interface Listener {
        /** A player event: 101 started, 103 playing, 104 progress (position, duration, wall clock), 108 seeked, 110 released, ... */
        fun onPlayerEvent(event: Int, vararg values: Long)
        fun onError(error: PlayerError)
    }
}
