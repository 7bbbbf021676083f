// Stand-in for the vstb7 SDK's player over a low-level Player backend (the SDK runtime is not here): the
// AdPlayer calls handed to the backend (a Cast receiver through CastPlayerAdapter), the state and position
// kept from the events the backend reports.
package player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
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
import media.VideoAspect
import java.util.concurrent.CopyOnWriteArrayList

abstract class RemotePlayer : AdPlayer {
    protected abstract val backend: Player
    private val main = Handler(Looper.getMainLooper())
    private val stateListeners = CopyOnWriteArrayList<AdPlayer.PlayerStateListener>()
    private val auxListeners = CopyOnWriteArrayList<AdPlayer.AuxListener>()
    private val subtitleSettings = SubtitleSettings()
    private val playbackSettings = PlaybackSettings()
    private var error: Error? = null
    private var aspect = VideoAspect.FIT
    private var drmDelegate: DRMDelegate? = null
    private var configuration: SdkConfiguration? = null
    private var mediaMetadata: MediaMetadata? = null
    private var bitrates = 0..Int.MAX_VALUE
    private val preferredMimes = mutableMapOf<PlayerTrack.Type, List<String>>()
    @Volatile var playbackState = PlayerState.IDLE
        private set
    @Volatile private var positionMs = 0L
    @Volatile private var durationMs = 0L
    @Volatile private var buffering = BufferingState.NOT_BUFFERING

    /** The backend's state, position and duration as it reports them. */
    protected fun report(state: PlayerState? = null, position: Long = -1, duration: Long = -1, isBuffering: Boolean? = null, failure: Error? = null) {
        if (position >= 0) positionMs = position
        if (duration >= 0) durationMs = duration
        isBuffering?.let { buffering = if (it) BufferingState.BUFFERING else BufferingState.NOT_BUFFERING }
        failure?.let { error = it; auxListeners.forEach { l -> l.onError(it) } }
        if (state != null) playbackState = state
        val now = playbackState
        val b = buffering
        main.post { stateListeners.forEach { it.onPlaybackStateChanged(now, b, SeekingState.NOT_SEEKING) } }
    }

    override fun addStateListener(listener: AdPlayer.PlayerStateListener) { stateListeners += listener }
    override fun removeStateListener(listener: AdPlayer.PlayerStateListener?) { stateListeners -= listener }
    override fun addAuxListener(listener: AdPlayer.AuxListener) { auxListeners += listener }
    override fun removeAuxListener(listener: AdPlayer.AuxListener) { auxListeners -= listener }
    override fun state() = playbackState
    override fun stateError() = error
    override fun stateExtras(): Map<String, Any?> = mapOf("positionMs" to positionMs, "durationMs" to durationMs, "aspect" to aspect.name)
    override fun videoView(): View? = backend.getVideoLayout()
    override fun subtitleLayout(): View? = backend.getOverlayLayout()
    override fun subtitleSettings() = subtitleSettings
    override fun playbackSettings() = playbackSettings
    override fun setDrmDelegate(delegate: DRMDelegate) { drmDelegate = delegate }
    override fun setConfiguration(configuration: SdkConfiguration) { this.configuration = configuration }
    override fun contentPlayer(): AdPlayer = this
    override fun load() = backend.load()
    override fun play() = backend.play()
    override fun pause() = backend.pause()
    override fun stop() = backend.stop()
    override fun seekTo(positionMs: Long) = backend.seekTo(positionMs, null)
    override fun seekForward() = backend.seekForward()
    override fun seekBack() = backend.seekBackward()
    override fun seekToLiveEdge() = backend.seekToLive()
    override fun isLive() = backend.isLive()
    override fun isAdPlaying() = backend.isPlayingAd()
    override fun playbackRate() = backend.getPlaybackRate()
    override fun setPlaybackRate(rate: Float) = backend.setPlaybackRate(rate)
    override fun setVolume(volume: Float) = backend.setAudioVolume(volume)
    override fun volume() = backend.getAudioVolume()
    override fun setVideoAspect(aspect: VideoAspect) { this.aspect = aspect }
    override fun updateMediaMetadata(metadata: MediaMetadata) { mediaMetadata = metadata }
    override fun contentMetadata(): ContentMetadata? = null
    override fun sendStreamTimelineEvent(event: StreamTimelineEvent, action: SuggestedAction, metadata: StreamTimelineMetadata?) {
        if (action == SuggestedAction.PAUSE) pause() else if (action == SuggestedAction.STOP) stop()
    }
    // The receiver keeps the queue: items are loaded through it, not added here.
    override fun addItem(item: PlaylistItem) {}
    override fun addItems(items: List<PlaylistItem>) {}
    override fun removeItemAt(index: Int) {}
    override fun removeItems(startIndex: Int, endIndex: Int) {}
    override fun playNext() = backend.jumpToNextItem()
    override fun playPrevious() {}
    override fun hasNextItem() = false
    override fun hasPreviousItem() = false
    override fun currentItem(): PlaylistItem? = null
    override fun allItems(): List<PlaylistItem>? = null
    private fun playable(type: PlayerTrack.Type) = backend.getAvailableTracks(type).filter { t ->
        (type != PlayerTrack.Type.VIDEO || t.bitrate <= 0 || t.bitrate in bitrates) && preferredMimes[type].let { it == null || t.contentType in it }
    }
    override fun availableTrackVariants(type: PlayerTrack.Type) = playable(type).toTypedArray()
    override fun selectedTrack(type: PlayerTrack.Type) = backend.getActiveTrack(type) ?: PlayerTrack.NONE_PLAYER_TRACK
    override fun setPreferredTrack(type: PlayerTrack.Type, track: PlayerTrack) = backend.setPreferredTrack(type, track)
    override fun preferredAudioLanguages() = playable(PlayerTrack.Type.AUDIO).map { AudioLanguage(it.language, it.role(), it.label) }.distinct()
    override fun preferredTextLanguages() = playable(PlayerTrack.Type.TEXT).map { it.language }.distinct()
    override fun setPreferredAudioLanguage(language: AudioLanguage) {
        playable(PlayerTrack.Type.AUDIO).firstOrNull { it.language == language.language }?.let { backend.setPreferredTrack(PlayerTrack.Type.AUDIO, it) }
    }
    override fun setPreferredTextLanguage(language: String) {
        playable(PlayerTrack.Type.TEXT).firstOrNull { it.language == language }?.let { backend.setPreferredTrack(PlayerTrack.Type.TEXT, it) }
    }
    override fun availableMimeTypes(type: PlayerTrack.Type) = backend.getAvailableTracks(type).map { it.contentType }.distinct()
    override fun setPreferredMimeTypes(type: PlayerTrack.Type, mimeTypes: Array<String>) { preferredMimes[type] = mimeTypes.toList() }
    override fun setBitrateRange(maxBitrate: Int, minBitrate: Int) { bitrates = minBitrate..maxBitrate }
    override fun setSubtitlePosition(position: Int) { subtitleSettings.position = position }
    override fun currentEpochTimeMs() = System.currentTimeMillis()
    override fun currentTimeInWindowMs() = positionMs
    override fun currentWindowDurationMs() = durationMs
    override fun currentOffsetFromLiveEdgeMs() = if (isLive()) maxOf(0, durationMs - positionMs) else 0L
    override fun thumbnailUrl(positionMs: Long): String? = null
    override suspend fun captureFrame(positionMs: Long, onFrame: (Bitmap) -> Unit) {
        val view = videoView() ?: return
        if (view.width > 0 && view.height > 0) onFrame(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) })
    }
}
