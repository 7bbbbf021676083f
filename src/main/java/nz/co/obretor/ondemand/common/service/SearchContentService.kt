package nz.co.obretor.ondemand.common.service

import io.reactivex.Single
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.play.model.page.Page
import search.results.SearchResult2

/**
 * The search screen's calls on the content service: shows found by a query, and the popular
 * shows of the search page. Both answer as [SearchPage]s of tiles, in the order the service gave.
 */
class SearchContentService(private val apiService: ContentService) {

    /**
     * One answer: its tiles and the analytics bundles (v1 and v2) that came with it.
     */
    class SearchPage(
        val results: List<SearchResult2.SecondaryResult>,
        val analytics: List<AnalyticsBundle>?,
        val analyticsV2: List<AnalyticsBundle>?
    )

    fun search(query: String): Single<SearchPage> =
        apiService.searchPlayShows(query).map { result ->
            SearchPage(tiles(result.results.orEmpty().filterIsInstance<BaseMediaItem>()), result.analytics, result.analyticsV2)
        }

    /**
     * The items of the search page's modules.
     */
    fun getPopular(): Single<SearchPage> = apiService.getSearchPage().map { popular(it) }

    /**
     * The popular items of the alternate app's search page.
     */
    fun getAlternatePopular(): Single<SearchPage> = apiService.getTvSearchPage().map { popular(it) }

    private fun popular(page: Page): SearchPage {
        val modules = page.layout?.slots?.values.orEmpty().flatMap { it.modules }
        val items = modules.flatMap { it.items }.mapNotNull { it.realize() }
        return SearchPage(tiles(items), page.analytics, page.analyticsV2)
    }

    private fun tiles(items: List<BaseMediaItem>) =
        items.mapIndexed { index, item -> SearchResult2.SecondaryResult(item, item.id, index) }
}
