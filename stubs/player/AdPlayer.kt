// Stand-in for the vstb7 SDK's player types (the SDK runtime is not here): the player the React Native modules
// drive (ContentPlayer renders nothing but keeps state, position, queue and tracks as the calls set them), a
// player composed around another one, which it hands out as wrappedPlayer(), and the helpers that build and
// place them.
package player

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import captions.CaptionStyle
import core.SdkConfiguration
import drm.DRMDelegate
import errors.Error
import media.BufferingState
import media.ContentMetadata
import media.MediaMetadata
import media.PlayerState
import media.PlayerTrack
import media.PlaylistItem
import media.SeekingState
import media.StreamTimelineEvent
import media.StreamTimelineMetadata
import media.SuggestedAction
import media.TrackRole
import media.VideoAspect

/** An audio language the viewer prefers: language, role and label of the track. */
data class AudioLanguage(val language: String, val role: TrackRole? = null, val label: String? = null) {
    fun language() = language
    fun role() = role
    fun label() = label
}

/** Where the text of subtitles is drawn and how. */
class SubtitleSettings {
    var textSizeUnit = 2
        private set
    var textSize = 0f
        private set
    var captionStyle: CaptionStyle? = null
        private set
    var position = 0
    fun setTextSize(unit: Int, size: Float) { textSizeUnit = unit; textSize = size }
    fun setCaptionStyle(style: CaptionStyle) { captionStyle = style }
}

/** What the player starts from. */
class PlaybackSettings {
    var initialStartTimeMs = 0L
        private set
    fun setInitialStartTimeMs(ms: Long) { initialStartTimeMs = ms }
}

interface AdPlayer {
    fun interface PlayerStateListener {
        fun onPlaybackStateChanged(playbackState: PlayerState, bufferingState: BufferingState, seekingState: SeekingState)
    }

    /** Everything else a player reports: progress, tracks, queue, errors. */
    interface AuxListener {
        fun onProgress(positionMs: Long, durationMs: Long) {}
        fun onTracksChanged(tracks: List<PlayerTrack>) {}
        fun onItemChanged(item: PlaylistItem?) {}
        fun onError(error: Error) {}
    }

    fun addStateListener(listener: PlayerStateListener)
    fun removeStateListener(listener: PlayerStateListener?)
    fun addAuxListener(listener: AuxListener)
    fun removeAuxListener(listener: AuxListener)
    fun state(): PlayerState
    fun stateError(): Error?
    fun stateExtras(): Map<String, Any?>
    fun videoView(): View?
    fun subtitleLayout(): View?
    fun subtitleSettings(): SubtitleSettings
    fun playbackSettings(): PlaybackSettings
    fun setDrmDelegate(delegate: DRMDelegate)
    fun setConfiguration(configuration: SdkConfiguration)
    fun contentPlayer(): AdPlayer
    fun load()
    fun play()
    fun pause()
    fun stop()
    fun seekTo(positionMs: Long)
    fun seekForward()
    fun seekBack()
    fun seekToLiveEdge()
    fun isLive(): Boolean
    fun isAdPlaying(): Boolean
    fun playbackRate(): Float
    fun setPlaybackRate(rate: Float)
    fun setVolume(volume: Float)
    fun volume(): Float
    fun setVideoAspect(aspect: VideoAspect)
    fun updateMediaMetadata(metadata: MediaMetadata)
    fun contentMetadata(): ContentMetadata?
    fun sendStreamTimelineEvent(event: StreamTimelineEvent, action: SuggestedAction, metadata: StreamTimelineMetadata?)
    // queue
    fun addItem(item: PlaylistItem)
    fun addItems(items: List<PlaylistItem>)
    fun removeItemAt(index: Int)
    fun removeItems(startIndex: Int, endIndex: Int)
    fun playNext()
    fun playPrevious()
    fun hasNextItem(): Boolean
    fun hasPreviousItem(): Boolean
    fun currentItem(): PlaylistItem?
    fun allItems(): List<PlaylistItem>?
    // tracks
    fun availableTrackVariants(type: PlayerTrack.Type): Array<PlayerTrack>
    fun selectedTrack(type: PlayerTrack.Type): PlayerTrack
    fun setPreferredTrack(type: PlayerTrack.Type, track: PlayerTrack)
    fun preferredAudioLanguages(): List<AudioLanguage>
    fun preferredTextLanguages(): List<String>
    fun setPreferredAudioLanguage(language: AudioLanguage)
    fun setPreferredTextLanguage(language: String)
    fun availableMimeTypes(type: PlayerTrack.Type): List<String>
    fun setPreferredMimeTypes(type: PlayerTrack.Type, mimeTypes: Array<String>)
    fun setBitrateRange(maxBitrate: Int, minBitrate: Int)
    fun setSubtitlePosition(position: Int)
    // time
    fun currentEpochTimeMs(): Long
    fun currentTimeInWindowMs(): Long
    fun currentWindowDurationMs(): Long
    fun currentOffsetFromLiveEdgeMs(): Long
    fun thumbnailUrl(positionMs: Long): String?
    suspend fun captureFrame(positionMs: Long, onFrame: (Bitmap) -> Unit)

    companion object {
        @JvmStatic fun seek(player: AdPlayer, positionMs: Int) = player.seekTo(positionMs.toLong())
    }
}

/** A player that hands every call to [inner]; ad and tracking players build on it. */
open class ForwardingPlayer(val inner: AdPlayer) : AdPlayer by inner

interface ComposablePlayer : AdPlayer {
    fun wrappedPlayer(): AdPlayer
}

/** The outermost player the app holds: it forwards to the player it was composed around. */
open class ComposedPlayer(private val wrapped: AdPlayer) : ForwardingPlayer(wrapped), ComposablePlayer {
    override fun wrappedPlayer() = wrapped
}

object PlayerFactory {
    @JvmStatic fun compose(player: AdPlayer): ComposablePlayer = player as? ComposablePlayer ?: ComposedPlayer(player)
}

object PlayerViewUtils {
    /** Takes the player's video view out of [parent]. */
    @JvmStatic fun detachFromParent(player: AdPlayer, parent: ViewGroup) {
        player.videoView()?.let { parent.removeView(it) }
    }
}
