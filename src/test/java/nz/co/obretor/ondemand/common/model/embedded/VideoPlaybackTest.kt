package nz.co.obretor.ondemand.common.model.embedded

import org.junit.Assert.assertFalse
import org.junit.Test

class VideoPlaybackTest {

    /** A playback with no streaming entries is neither DVR nor DAI. */
    @Test
    fun anEmptyStreamingMapIsNeitherDvrNorDai() {
        val playback = VideoPlayback().apply { streaming = emptyMap() }
        assertFalse(playback.isDvrEnabled)
        assertFalse(playback.isDaiStream)
    }
}
