/*
 * Fronts the Retrofit ContentService with a singleton that caches the menu and fetched pages. The
 * menu sits in one field replaced by each successful fetch; pages sit in a map keyed by link and
 * stamped with uptime, and every access to that map locks on it. getPage lives in the companion
 * and takes the broker explicitly.
 */
package nz.co.obretor.ondemand.common.service

import android.os.SystemClock
import io.reactivex.Single
import app.model.TimedPage
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.play.model.MenuDto
import nz.co.obretor.ondemand.play.model.Question
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import schedulers.SchedulerProvider

class ContentServiceBroker // caches the menu and the pages loaded by getPage

(val apiService: ContentService) {

    // Set only on a successful fetch and read without a lock, unlike pageCache.
    private var menu: MenuDto? = null

    private val pageCache = LinkedHashMap<String, TimedPage>()

    fun clearCache() {
        menu = null
        synchronized(pageCache) { pageCache.clear() }
    }

    // With useCache false the network is always hit, yet the fresh menu still replaces the cached
    // one; an error keeps the old menu.
    fun getMenuItems(useCache: Boolean): Single<MenuDto> {
        if (useCache) {
            val menu = this.menu
            if (menu != null) {
                return Single.just(menu)
            }
        }
        return apiService.getMenu(AppGlobals.platform)
                .map { newMenu ->
                    menu = newMenu

                    newMenu
                }
    }

    /** The search screen's calls. */
    val contentService: SearchContentService by lazy { SearchContentService(apiService) }

    /** The help screen's questions and answers. */
    fun getFaq(): Single<List<Question>> = apiService.getFaq()

    fun getLiveTvPage(): Single<Page> {
        return apiService.getLiveTvPage()
    }

    fun getModule(url: String): Single<Module> {
        return apiService.getModule(url)
    }

    companion object {

        /**
         * Returns the singleton instance of the client.
         */
        val instance: ContentServiceBroker

        init {
            // Built once at class load with the shared OkHttp client; calls run on the io
            // scheduler.
            instance = ContentServiceBroker(Retrofit.Builder()
                    .client(AppGlobals.okHttpClient)
                    .addCallAdapterFactory(
                            RxJava2CallAdapterFactory.createWithScheduler(SchedulerProvider.io()))
                    .addConverterFactory(GsonConverterFactory.create(ContentService.gson))
                    .baseUrl(ServiceBaseUrl.of("https://apis-public-prod.tech.media.example")).build().create(ContentService::class.java))
        }

        // cached pages are served for ten minutes
        fun getPage(broker: ContentServiceBroker, pageLink: String): Single<Page> {
            var timedPage: TimedPage? = null
            var useCache = false
            val now = SystemClock.uptimeMillis()
            timedPage = synchronized(broker.pageCache) { broker.pageCache[pageLink] }
            // Example: a page stored at uptime 1,000,000 is served at 1,500,000 but refetched at
            // 1,700,000. The null check matters because a missing entry reads as timestamp 0.
            if (now - (timedPage?.timestamp ?: 0L) < 600000L && null != timedPage) {
                useCache = true
            }
            return if (useCache && null != timedPage) {
                Single.just(timedPage.data)
            } else {
                (if (pageLink.contains("/api/")) {
                    broker.apiService.getPageByHref(pageLink)
                } else if (AppGlobals.isTv) {
                    broker.apiService.getTvPage(pageLink)
                } else {
                    broker.apiService.getPage(pageLink)
                })
                        .map { page ->
                            synchronized(broker.pageCache) { broker.pageCache[pageLink] = TimedPage(page, now) }
                            page
                        }
            }
        }
    }

}
