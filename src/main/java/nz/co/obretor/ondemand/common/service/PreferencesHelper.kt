package nz.co.obretor.ondemand.common.service

import app.model.Duration
import app.model.FavouriteFlag
import events.PageVisibleEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.FavouritesDto
import nz.co.obretor.ondemand.play.model.embedded.Show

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
        PreferencesServiceBroker.instance.apiService.sendDuration("$href/duration", Duration(duration))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ ContentIoServiceBroker.instance.updateDurationWatched(href, duration) }, { })
    }

    /**
     * Puts [show] on the profile's My List ([flag] true) or takes it off, through the show's preferences
     * href; the show keeps the flag once the service has it. Either way a [PageVisibleEvent] follows, on
     * which the show's hero shows the list state again and the page reloads.
     */
    @JvmStatic
    fun setShowFavourite(show: Show, flag: Boolean) {
        val href = show.preferencesHref
        (if (href == null) Single.error<FavouritesDto>(IllegalStateException("no preferences href"))
        else PreferencesServiceBroker.instance.apiService.postFavourite(href, FavouriteFlag(flag)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show.isFavourite = flag; OnDemandApp.postEvent(PageVisibleEvent(true)) },
                { OnDemandApp.postEvent(PageVisibleEvent(true)) })
    }
}
