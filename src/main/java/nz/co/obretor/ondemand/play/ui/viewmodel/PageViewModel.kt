/*
 * Loads a Page into this DataSource. loadPage makes sure the fetch starts on the main thread.
 * fetchPage then asks ContentServiceBroker for the page at the given path and passes the result to
 * a ContentCallback built around this view model.
 */
package nz.co.obretor.ondemand.play.ui.viewmodel

import android.os.Handler
import android.os.Looper
import io.reactivex.android.schedulers.AndroidSchedulers
import datasource.ContentCallback
import datasource.DataSource
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.play.model.page.Page

/**
 * View Model for a Page
 */
class PageViewModel: DataSource<Page>() {

    // Fetches right away on the main thread, otherwise posts the fetch onto it.
    fun loadPage(pagePath: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            fetchPage(pagePath)
        }
        else {
            Handler(android.os.Looper.getMainLooper()).post {
                fetchPage(pagePath)
            }
        }
    }

    private fun fetchPage(pagePath: String) {
        // Results come back on the main thread through observeOn, so the callback updates this
        // data source there, whichever thread the broker worked on.
        ContentServiceBroker.getPage(ServiceProvider2.getContentServiceBroker(), pagePath)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ContentCallback<Page>(this))
    }
}
