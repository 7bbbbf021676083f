/*
 * Receives the result of a single show-video-list request made by ShowVideoTabAdapter.loadList for
 * one href. Both success and error clear the adapter's loading flag, so a later loadList can start
 * a new fetch.
 */
package ondemand.showtabs

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import nz.co.obretor.ondemand.play.model.embedded.ShowVideoList
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

class ShowVideoListObserver(val adapter: ShowVideoTabAdapter, val href: String): SingleObserver<ShowVideoList> {
    override fun onSuccess(showVideoList: ShowVideoList) {
        MediaDataService.shared.addEmbedded(showVideoList)
        // force = true skips the unresolved-item check, so the freshly stored list is displayed
        // instead of being fetched again.
        adapter.loadList(href, true);
        adapter.loading = false;
    }

    override fun onError(e: Throwable) {
        adapter.loading = false
    }

    override fun onSubscribe(d: Disposable) {

    }

}
