package nz.co.obretor.ondemand.ui.livetv

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.service.ServiceProvider2

/**
 * The Live TV tab's state: the channels of the content service's live TV page, each with its
 * schedule (embedded in the page), and which channel's detail is open.
 */
class LiveTVModel : ViewModel() {

    val channels = MutableLiveData<List<Channel>>()
    val error = MutableLiveData<Throwable?>()
    var expandedChannelId: String? = null

    private var request: Disposable? = null

    /**
     * Loads the live TV page again (never from the page cache, as schedules move on).
     */
    fun refresh(context: Context) {
        request?.dispose()
        request = ServiceProvider2.getContentServiceBroker().getLiveTvPage()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ page ->
                error.value = null
                channels.value = listOfNotNull(page.heroSlot, page.topSlot, page.mainSlot, page.belowSlot)
                    .flatMap { it.modules }
                    .flatMap { it.items }
                    .mapNotNull { it.realize() as? Channel }
                    .distinctBy { it.id }
            }, { error.value = it })
    }

    override fun onCleared() {
        request?.dispose()
    }
}
