// Stand-in for the vstb7 SDK's playback statistics (the SDK runtime is not here).
package stats

data class PlaybackStats(
    val bitrate: Long = -1,
    val droppedFrames: Int = 0,
    val bufferedMs: Long = 0,
    val width: Int = 0,
    val height: Int = 0,
)
