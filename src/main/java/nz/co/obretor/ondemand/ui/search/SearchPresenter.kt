/*
 * Turns a stream of query text into results for a search screen. observeQuery pairs each query
 * with a popular list that is fetched once. An empty query shows those popular items under a
 * header at once, while other queries are debounced, searched, and shown after the response is
 * stored. The stored items, analytics bundles and query are shared state that buildResults and
 * trackSearch read later, so they reflect only the latest response. attach must come before
 * observeQuery for results to be shown, and detach stops the stream.
 */
package nz.co.obretor.ondemand.ui.search

import androidx.annotation.VisibleForTesting
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.analytics.AnalyticsParam
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.play.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import search.results.SearchResult2 as SearchResult
import app.search.SearchView

class SearchPresenter {

    @VisibleForTesting
    private var view: SearchView? = null

    @VisibleForTesting
    private var subscription: Disposable? = null

    var popularAnalytics: List<AnalyticsBundle>? = null
    var popularAnalyticsV2: List<AnalyticsBundle>? = null
    var lastAnalytics: List<AnalyticsBundle>? = null
    var lastAnalyticsV2: List<AnalyticsBundle>? = null
    var resultItems: List<SearchResult.SecondaryResult>? = null
    var lastQuery: String? = null
    var zeroResultsTracked = false

    /**
     * Returns an empty list when there are no stored items, and otherwise a header followed by the
     * trimmed items. For example, seven items on a phone lose one, giving the header plus six.
     */
    fun buildResults(headerText: String): List<SearchResult> = mutableListOf<SearchResult>().let { results ->
        resultItems?.takeIf(List<*>::isNotEmpty)?.let {

            results.add(SearchResult.SectionHeader(headerText))
            results.addAll(resultItems?.run { trimResults(this) } ?: listOf<SearchResult>())
            results.toList()
        } ?: listOf<SearchResult>()
    }

    fun showPopular(query: String) {
        this.query = query
        // Only an empty query shows the popular list; otherwise just the stored query is updated.
        if (query.isNullOrEmpty()) view?.showResults(buildResults(StringResource.Popular.string))
    }

    fun showResults(query: String) {
        this.query = query
        // Uses an empty header text, unlike the popular list.
        view?.showResults(buildResults(""))
    }

    fun observeQuery(queryObservable: Observable<String>) {
        val broker = ServiceProvider2.broker()
        val service = broker.contentService
        // The empty start value lets combineLatest emit as soon as the first query arrives, before
        // the popular request finishes. A failed request falls back to an empty list instead of
        // ending the stream.
        val popularObservable = (if (AppGlobals.alternateMode) service.getAlternatePopular() else service.getPopular())
            .toObservable()
            .map { popular ->
                popularAnalytics = popular.analytics
                popularAnalyticsV2 = popular.analyticsV2
                popular.results
            }
            .startWith(emptyList<SearchResult.SecondaryResult>())
            .onErrorReturn { emptyList() }
        // Disposes any earlier subscription so that repeated calls don't run two pipelines.
        subscription?.dispose()
        subscription = Observable.combineLatest(
            queryObservable,
            popularObservable,
            BiFunction<String, List<SearchResult.SecondaryResult>, Pair<String, List<SearchResult.SecondaryResult>>> { query, popular ->
                query to popular
            })
            .observeOn(AndroidSchedulers.mainThread())
            .map { (query, popular) ->
                if (query.isEmpty()) {
                    // Runs before the debounce, so clearing the field shows popular items
                    // immediately, and again when the popular list arrives later.
                    resultItems = popular
                    showPopular(query)
                }
                query
            }
            .debounce(600L, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .switchMap { query ->
                if (query.isEmpty()) return@switchMap Observable.empty<String>()
                // Empty queries produce nothing here. switchMap drops the in-flight search
                // whenever a newer query passes the 600 ms debounce, and distinctUntilChanged
                // skips a repeat of the same query.
                view?.showProgress()
                ServiceProvider2.broker().contentService.search(query)
                    .toObservable()
                    .map { page ->
                        lastQuery = query
                        lastAnalytics = page.analytics
                        lastAnalyticsV2 = page.analyticsV2
                        // State is stored before the query is emitted, so showResults reads this
                        // response.
                        resultItems = page.results
                        query
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { error ->
                        view?.hideProgress()
                        // A failed search hides progress and ends only this inner stream, so later
                        // queries still run.
                        Logger.e(error, "Search failed")
                    }
                    .onErrorResumeNext(Observable.empty<String>())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ query ->
                view?.hideProgress()
                showResults(query)
            }, { error ->
                view?.hideProgress()
                Logger.e(error, "Search failed")
            })
    }

    fun trackSearch(displaySize: Int, query: String, similarAdded: Boolean = false, popularResults: Boolean = false) {
        // Search results need at least one search bundle; popular results skip that check.
        if (!popularResults && lastAnalytics == null && lastAnalyticsV2 == null) {
            Logger.e("lastAnalyticsBundle is null")
            return
        }
        // Both kinds of result also need a popular bundle, so nothing is tracked until a popular
        // response has set one.
        if (popularAnalytics == null && popularAnalyticsV2 == null) {
            Logger.e("popularAnalyticsBundle is null")
            return
        }
        val trackEvent = { analytic: AnalyticsBundle ->
            OnDemandApp.instance.analytics.trackSearch(analytic, displaySize, query)
        }
        val trackEventV2 = { analytic: AnalyticsBundle ->
            OnDemandApp.instance.analytics.trackSearchV2(analytic, displaySize, query)
        }
        // Picks either the popular bundles or the last search bundles. Only segment bundles with a
        // matching event are sent, and the similar-content and follow events are sent only when
        // similarAdded is true.
        for (analytic in (if (popularResults) popularAnalytics else lastAnalytics).orEmpty()) {
            if (analytic is SegmentAnalyticsBundle) {
                val event = analytic.event
                when {
                    event == "search_execute" -> trackEvent(analytic)
                    event == "similar_content" && similarAdded -> trackEvent(analytic)
                    event == "follow" && similarAdded -> trackEvent(analytic)
                    // Zero-result events are sent only for searches, and they set
                    // zeroResultsTracked.
                    event == "search_zero" && !popularResults -> trackEvent(analytic).also {
                        zeroResultsTracked = true
                    }
                    else -> {
                    }
                }
            }
        }
        // Makes the same choice for the V2 bundles and sends them through the V2 tracker; here
        // click events take the place of follow.
        for (analytic in (if (popularResults) popularAnalyticsV2 else lastAnalyticsV2).orEmpty()) {
            if (analytic is SegmentAnalyticsBundle) {
                val event = analytic.event
                when {
                    event == "search_execute" -> trackEventV2(analytic)
                    event == "similar_content" && similarAdded -> trackEventV2(analytic)
                    (event == "click_page" || event == "click_link") && similarAdded -> trackEventV2(analytic)
                    (event == "click_page" || event == "click_content_link") && similarAdded -> trackEventV2(analytic)
                    event == "search_zero" && !popularResults -> trackEventV2(analytic).also {
                        zeroResultsTracked = true
                    }
                    else -> {
                    }
                }
            }
        }
    }

    fun attach(view: SearchView) {
        this.view = view
    }

    fun detach() {
        // Clearing the view stops further display calls, and disposing ends the query pipeline.
        view = null
        subscription?.dispose()
    }

    /**
     * Set only by showPopular and showResults, but readable from outside.
     */
    var query: String = ""
        private set

    companion object {
        fun mergeProperties(
            presenter: SearchPresenter,
            firstBundle: List<AnalyticsBundle>?,
            secondBundle: List<AnalyticsBundle>?
        ) {
            // For each segment bundle in the first list, finds the first segment bundle in the
            // second list with the same event and copies every property into it, overwriting equal
            // keys. The second list's bundles are changed in place, and bundles without a match
            // are skipped.
            firstBundle?.forEach { bundle ->
                if (bundle is SegmentAnalyticsBundle) {
                    val secondBundleFirst = secondBundle?.firstOrNull {
                        it is SegmentAnalyticsBundle && it.event == bundle.event
                    } as? SegmentAnalyticsBundle
                    secondBundleFirst?.let { analyticsBundle ->
                        bundle.properties?.forEach { (key, value) -> analyticsBundle.properties?.put(key, value) }
                    }
                }
            }
        }

        // Drops trailing items so that the last row of the grid is full
        private fun trimResults(results: List<SearchResult.SecondaryResult>): MutableList<SearchResult.SecondaryResult> {
            // The remainder by 4, 3 or 2 is the number of items removed. For example, ten items on
            // a tablet in portrait give 10 % 3 = 1, leaving nine.
            val itemsToMinus =
                when {
                    OnDemandApp.instance.isTablet &&
                        OnDemandApp.instance.isLandscape() -> results.size % 4
                    OnDemandApp.instance.isTablet -> results.size % 3
                    else -> results.size % 2
                }
            val toMutableList = results.toMutableList()
            for (i in 1..itemsToMinus) {
                toMutableList.removeLast()
            }
            return toMutableList
        }

        fun getClickSource(contentLink: ContentLink): String? {
            // Looks for a V2 follow event first, then for a click_page or click_content event.
            val followEvent = contentLink.analyticsV2?.findEvent("follow")
                ?: contentLink.analyticsV2?.findEvent("click_page", "click_content")
            var metadata: String? = null
            if (followEvent != null) {
                // V2 bundles are keyed by the parameter's analyticsName, and the V1 bundles below
                // by its key.
                metadata = (followEvent as? SegmentAnalyticsBundle)?.properties?.get(AnalyticsParam.ShowId.analyticsName)
            } else {
                // V1 analytics are read only when no V2 event matched. Returns null when neither
                // matches or when the match is not a segment bundle.
                val followEventV1 = contentLink.analytics?.findEvent("follow")
                    ?: contentLink.analytics?.findEvent("click_page", "click_content")
                if (followEventV1 != null) {
                    metadata = (followEventV1 as? SegmentAnalyticsBundle)?.properties?.get(AnalyticsParam.ShowId.key)
                }
            }
            return metadata
        }

        /**
         * False for bundles that are not segment bundles or that carry no event.
         */
        private fun AnalyticsBundle.isEvent(vararg eventName: String): Boolean =
            (this as? SegmentAnalyticsBundle)?.event?.let { eventName.contains(it) }
                ?: false

        /**
         * Returns the first bundle whose event is any of the given names, or null.
         */
        private fun List<AnalyticsBundle>.findEvent(vararg eventName: String): AnalyticsBundle? =
            firstOrNull { analytics -> analytics.isEvent(*eventName) }
    }
}
