package nz.co.obretor.ondemand.ui.video.plugins

/**
 * Player events for playback progress and seeks.
 */
sealed class PlayerEvent {
    data class ProgressEvent(val progress: Double, val secondsRemaining: Int): PlayerEvent()
    /**
     * Seek position is in milliseconds, while progress reports remaining whole seconds.
     */
    data class SeekEvent(val seekToPositionMillis: Int): PlayerEvent()
}
