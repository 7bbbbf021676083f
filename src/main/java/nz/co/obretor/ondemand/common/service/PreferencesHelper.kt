package nz.co.obretor.ondemand.common.service

import app.model.Duration
import io.reactivex.schedulers.Schedulers

/**
 * The viewer's place in a video: a position is posted to the content service as the duration watched
 * of the video at href (POST <href>/duration, {"duration": "PT<seconds>S"}), which the service keeps per
 * profile and returns as the episode's preferences; the local play-state cache follows it.
 */
object PreferencesHelper {
    /** The last position saved (ms); null before the first save. */
    @JvmStatic
    var lastSavedPosition: Int? = null
        private set

    /**
     * Saves [position] (ms) for the video at [href]; [clearAll] saves it as not started (0). A failed post
     * leaves the server's position as it was.
     */
    @JvmStatic
    fun saveVideoPosition(position: Int, href: String, clearAll: Boolean, shouldSaveOnNine: Boolean) {
        val saved = if (clearAll) 0 else position
        lastSavedPosition = saved
        val duration = "PT${saved / 1000}S"
        ContentIoServiceBroker.instance.updateDurationWatched(href, duration)
        PreferencesServiceBroker.instance.apiService.sendDuration("$href/duration", Duration(duration))
            .subscribeOn(Schedulers.io())
            .onErrorComplete()
            .subscribe()
    }
}
