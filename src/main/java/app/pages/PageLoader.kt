package app.pages

import android.os.Handler
import android.os.Looper
import datasource.ContentCallback
import datasource.DataSource
import java.util.Date
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import schedulers.SchedulerProvider

/**
 * Loads pages on the main thread, ignoring repeated requests for the same path
 * made within 300 ms of the last one.
 */
class PageLoader : DataSource<Page>() {
    /**
     * Holds the path of the last fetch request; a new path replaces it without touching
     * lastFetchTime.
     */
    var lastPath: String? = null
    var lastFetchTime: Long = 0

    fun loadPage(pagePath: String) {
        // Off the main thread the request is posted to the main looper instead of being fetched
        // directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            fetchPage(pagePath)
        }
        else {
            val handler = Handler(Looper.getMainLooper())
            handler.post { fetchPage(pagePath) }
        }
    }

    fun fetchPage(path: String) {
        // Compare and update lastPath and lastFetchTime together so concurrent callers see a
        // consistent pair; the request itself runs outside the lock.
        synchronized(this) {
            if (path == lastPath) {
                    val now = Date().time
                    // A repeat is dropped only once a time has been recorded: for example, a
                    // repeat at 1250 after a recorded 1000 is skipped, while one at 1300 goes
                    // ahead.
                    val shouldBlock = (lastFetchTime > 0L && now - lastFetchTime < 300)
                    if (shouldBlock) {
                        return
                    } else {
                        lastFetchTime = now
                    }
                } else {
                    lastPath = path
                }
            }
        // The broker call runs on SchedulerProvider's scheduler, and results go to this source
        // through ContentCallback.
        ContentServiceBroker.getPage(ServiceProvider2.getContentServiceBroker(), path)
                .subscribeOn(SchedulerProvider.scheduler())
                .subscribe(ContentCallback(this))
    }
}
