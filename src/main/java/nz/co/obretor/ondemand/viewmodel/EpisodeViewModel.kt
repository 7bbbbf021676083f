package nz.co.obretor.ondemand.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import datasource.ContentCallback
import datasource.DataSource
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.play.model.page.Page
import schedulers.SchedulerProvider

/**
 * Loads an episode's player page for the on-demand VideoPlayerActivity: [content] is the page, [loading] is
 * set while it loads, and [openFullscreen] asks for the player to open fullscreen (the intent's "key.openfs")
 * until [clearOpenFullscreen].
 */
class EpisodeViewModel : DataSource<Page>() {

    val content: LiveData<Page?>
        get() = result

    val openFullscreen = MutableLiveData(false)

    /**
     * Loads the page at [path] through the content service, as the live player's view model does.
     */
    fun loadEpisode(path: String?, openLivePlayer: Boolean) {
        loading.value = true
        openFullscreen.value = openLivePlayer
        ContentServiceBroker.getPage(ServiceProvider2.getContentServiceBroker(), path ?: "")
            .observeOn(SchedulerProvider.mainThread())
            .subscribe(ContentCallback<Page>(this))
    }

    /** The player went fullscreen as asked: later plays don't ask again. */
    fun clearOpenFullscreen() {
        openFullscreen.value = false
    }
}
