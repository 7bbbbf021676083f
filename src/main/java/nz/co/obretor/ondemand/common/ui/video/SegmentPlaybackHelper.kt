package nz.co.obretor.ondemand.common.ui.video

import kotlin.math.max
import kotlin.math.roundToInt

class SegmentPlaybackHelper {

    enum class VideoStreamType(val value: String) {
        LIVE("live"),
        LIVESTART("liveStart"),
        DVR("dvr"),
        VOD("vod"),
        PROMO("promo"),
        LIVE2VOD("live2Vod"),
    }

    var streamType = VideoStreamType.VOD
        private set
    /**
     * -1 means no segment is open; the next setPosition opens one at that position.
     */
    var startPosition = -1
    var position = 0
        private set
    var accumulatedSeconds = 0
    var started = false
    /** The video has caption languages. */
    var captionsEnabled = false
    /** What plays, for its analytics: the live channel player names its channel. */
    var videoProperties: VideoProperties? = null

    class VideoProperties(val contentId: String?)

    fun setStreamType(streamType: VideoStreamType) {
        this.streamType = streamType
    }

    /**
     * Folds the open segment into accumulatedSeconds and closes it, so a later setPosition opens a
     * fresh one. This is skipped when nothing has moved.
     */
    fun flushElapsed() {
        if (startPosition != -1 && startPosition != position) {
            accumulatedSeconds = takeWatchedSeconds()
        }
    }

    fun setPosition(position: Int) {
        this.position = position
        if (startPosition == -1) {
            startPosition = position
        }
    }

    /**
     * Takes watched duration in seconds.
     */
    fun takeWatchedSeconds(): Int {
        if (startPosition == -1) {
            startPosition = position
        }
        // A backward seek gives 0, not a negative span. For example, start 5000 and position 12500
        // give 7500 ms.
        val diffMs = max(0, position - startPosition)
        // reset to -1 to allow next call to reset to current position
        startPosition = -1
        val seconds = (diffMs.toFloat() / 1000f).roundToInt()
        val totalSeconds = accumulatedSeconds + seconds
        // Cleared so that each watched span is returned only once.
        accumulatedSeconds = 0
        return totalSeconds
    }
}
