package nz.co.obretor.ondemand.ui.video.helpers

import kotlin.math.max
import kotlin.math.roundToInt

class SegmentPlaybackHelper {

    /**
     * -1 means no resume position is set. Positions are in milliseconds.
     */
    private var resumePosition = 0
    private var accumulatedSeconds = 0
    private var streamType: VideoStreamType = VideoStreamType.VOD
    private var currentPosition = 0

    init {
        resetResumePosition()
    }

    /**
     * Adds the seconds elapsed since the resume position to the accumulated time, unless the
     * resume position is unset or equal to the current position.
     */
    fun accumulate() {
        val start = resumePosition
        if (start != -1 && start != currentPosition) {
            // getElapsedSeconds clears both fields, so storing its total keeps the running sum,
            // and the next position starts a new span.
            accumulatedSeconds = getElapsedSeconds()
        }
    }

    /**
     * Records the current playback position and uses it as the resume position if none is set.
     */
    fun setInitialResumePosition(playbackPosition: Int) {
        currentPosition = playbackPosition
        if (resumePosition == -1) {
            resumePosition = playbackPosition
        }
    }

    /**
     * Returns the accumulated seconds plus the seconds elapsed between the resume position and
     * the current position, then resets both the resume position and the accumulated time.
     */
    fun getElapsedSeconds(): Int {
        if (resumePosition == -1) {
            resumePosition = currentPosition
        }
        // A seek back before the resume position counts as zero, not negative time.
        val elapsedMs = max(0, currentPosition - resumePosition)
        resetResumePosition()
        // Rounds to the nearest second: resume 1000 and current 3600 give 2600 ms, so 3 seconds
        // plus the accumulated time.
        val total = (elapsedMs / 1000.0f).roundToInt() + accumulatedSeconds
        accumulatedSeconds = 0
        return total
    }

    /**
     * Resets the resume position of the video.
     */
    fun resetResumePosition() {
        resumePosition = -1
    }

    /**
     * Sets the stream type for the current video.
     */
    fun setStreamType(streamType: VideoStreamType) {
        this.streamType = streamType
    }

    /**
     * Returns the label representing the current stream type.
     */
    fun getStreamLabel(): String = streamType.label

    /**
     * Enum class representing different stream types for a video.
     */
    enum class VideoStreamType(val label: String) {
        LIVE("Live"),
        LIVESTART("LiveStart"),
        DVR("DVR"),
        VOD("VOD"),
        PROMO("Promo")
    }

    companion object
}
