/*
 * Appends a fetched page's new, unexpired videos to ShowVideoAdapter. Success and error both clear
 * requestedPage, which allows a later bind near the end to request again.
 */
package app.showvideo2

import io.reactivex.disposables.Disposable
import io.reactivex.SingleObserver
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.play.model.embedded.ShowVideoList

class ShowVideoPageObserver(val adapter: ShowVideoAdapter): SingleObserver<Any> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onSuccess(result: Any) {
        // Unchecked cast: a result of any other type throws ClassCastException.
        val page = result as ShowVideoList
        // Skip links already in the adapter and anything that is not an unexpired video
        val generalContentLinks = page.content.mapNotNull { contentLink ->
            if (adapter.all.any { it.href == contentLink.href }) null else contentLink.realize().let {
                val showVideo = it as? ShowVideo
                when {
                    showVideo == null || showVideo.isExpired -> null
                    else -> contentLink
                }
            }
        }

        adapter.addAll(generalContentLinks)
        // nextPage is replaced before requestedPage is cleared, so the next bind near the end asks
        // for the new page, not the old one.
        adapter.nextPage = page.nextPage
        adapter.notifyDataSetChanged()
        adapter.requestedPage = null
    }

    override fun onError(e: Throwable) {
        adapter.requestedPage = null
    }
}
