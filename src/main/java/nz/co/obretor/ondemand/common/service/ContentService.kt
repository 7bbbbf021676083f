/*
 * Declares the Retrofit GET endpoints for pages, menus, search, schedules, shows and playback, and
 * the Gson configuration that turns their JSON into the polymorphic page model. Fixed paths start
 * with a slash, so they resolve from the host root, while the @Url methods follow whatever href
 * the server returned. After a layout is decoded, assignParents walks it to set parent
 * back-references and module positions. For nested section modules it looks the media item up in
 * MediaDataService.shared, so those items must already be there.
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.reactivex.Single

import java.util.Date

import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.AnalyticsBundleGsonAdapter
import nz.co.obretor.ondemand.play.model.EpgChannel
import nz.co.obretor.ondemand.common.model.EpgChannelGsonAdaptor
import nz.co.obretor.ondemand.common.model.FeatureToggleConfig
import nz.co.obretor.ondemand.common.model.FeatureToggleConfigAdapter
import nz.co.obretor.ondemand.play.model.MenuDto
import nz.co.obretor.ondemand.common.model.MenuLink
import nz.co.obretor.ondemand.common.model.MenuLinkGsonAdapter
import nz.co.obretor.ondemand.play.model.Question
import nz.co.obretor.ondemand.play.model.SearchResult
import nz.co.obretor.ondemand.common.model.embedded.ChannelSchedule
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem
import nz.co.obretor.ondemand.common.model.embedded.MediaItemGsonAdapter
import nz.co.obretor.ondemand.play.model.embedded.SectionModule
import nz.co.obretor.ondemand.play.model.embedded.Show
import nz.co.obretor.ondemand.play.model.embedded.ShowVideoList
import nz.co.obretor.ondemand.play.model.embedded.ShowVideoListGsonAdapter
import nz.co.obretor.ondemand.common.model.embedded.VideoPlayback
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.page.PageGsonAdapter
import nz.co.obretor.ondemand.play.model.page.layout.Layout
import nz.co.obretor.ondemand.play.model.page.layout.LayoutGsonAdapter
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.HeroTile
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ModuleGsonAdapter
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.SectionModuleList
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.PrinoTraList
import nz.co.obretor.ondemand.play.model.support.HtmlBody
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

import nz.co.obretor.ondemand.support.gson.DateTimeGsonAdapter

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * API endpoints of the Play API
 */
interface ContentService {

    /**
     * Searching for shows using a keyword
     */
    @GET("/api/v1/androidtv/play/search?includeTypes=show&includeTypes=category&includeTypes=hub&includeTypes=sportVideo")
    fun searchShows(@Query("q") keyword: String): Single<SearchResult>

    /**
     * Phone variant of the search page; getTvSearchPage is the androidtv one.
     */
    @GET("/api/v4/android/play/page/search")
    fun getSearchPage(): Single<Page>

    @GET("/api/v4/android/play/page/livetv")
    fun getLiveTvPage(): Single<Page>

    /**
     * Generic way of hitting a page. Path is minus host and base path.
     */
    /** The sign-up show picker's page: its hero slot holds the "registerForm" module of shows. */
    @get:GET("/api/v5/android/play/page/onboarding")
    val onboardingPage: Single<Page>

    /**
     * encoded = true keeps slashes in pageLink, so "/shows/abc" becomes ".../page/shows/abc";
     * pageLink must start with a slash because the template joins it directly after "page".
     */
    @GET("/api/v5/android/play/page{pageLink}")
    fun getPage(@Path(value = "pageLink", encoded = true) pageLink: String): Single<Page>

    /**
     * Generic way of hitting any other URL e.g. if we're getting the Uri from these pages.
     */
    @GET
    fun getPageByHref(@Url pageHref: String): Single<Page>

    /**
     * platform fills the path segment of the menu URL.
     */
    @GET("/api/v1/{platform}/play/menu")
    fun getMenu(@Path("platform") platform: String): Single<MenuDto>

    /**
     * Takes a full or relative URL, usually an href taken from an earlier response.
     */
    @GET
    fun getShowVideoList(@Url url: String): Single<ShowVideoList>

    @GET("/api/v1/android/play/help/house-rules")
    fun getHouseRulesHtml(): Single<HtmlBody>

    @GET("/api/v1/android/play/help/faq")
    fun getFaq(): Single<List<Question>>

    /**
     * Searching for shows using a keyword
     */
    @GET("/api/v1/android/play/search?includeTypes=show&includeTypes=category&includeTypes=hub&includeTypes=sportVideo")
    fun searchPlayShows(@Query("q") keyword: String): Single<SearchResult>

    @GET("/api/v4/androidtv/play/page/search")
    fun getTvSearchPage(): Single<Page>

    @GET("/api/v4/android/play/page/register")
    fun getRegisterPage(): Single<Page>

    /**
     * Retrofit omits a null date query parameter, so the server chooses the day.
     */
    @GET("/api/v1/androidtv/play/epg/channels/{channel}/schedule")
    fun getChannelSchedule(@Path("channel") channel: String,
                           @Query("date") date: String?): Single<ChannelSchedule>

    @GET
    fun getVideoPlayback(@Url playbackUrl: String): Single<VideoPlayback>

    @GET
    fun getShow(@Url showUrl: String): Single<Show>

    /**
     * Generic way of hitting a page. Path is minus host and base path.
     */
    @GET("/api/v4/androidtv/play/page{pageLink}")
    fun getTvPage(@Path(value = "pageLink", encoded = true) pageLink: String): Single<Page>

    /**
     * Loads one module by href; it is decoded through ModuleGsonAdapter.
     */
    @GET
    fun getModule(@Url url: String): Single<Module>

    companion object {

        // The adapters registered here decode the abstract types (Page, Layout, Module,
        // EmbeddedItem and others) into their concrete subclasses.
        val gson: Gson =
            GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date::class.java, DateTimeGsonAdapter())
                .registerTypeAdapter(Page::class.java, PageGsonAdapter())
                .registerTypeAdapter(AnalyticsBundle::class.java, AnalyticsBundleGsonAdapter())
                .registerTypeAdapter(EmbeddedItem::class.java, MediaItemGsonAdapter())
                .registerTypeAdapter(Layout::class.java, LayoutGsonAdapter())
                .registerTypeAdapter(Module::class.java, ModuleGsonAdapter())
                .registerTypeAdapter(ShowVideoList::class.java, ShowVideoListGsonAdapter())
                .registerTypeAdapter(EpgChannel::class.java, EpgChannelGsonAdaptor())
                .registerTypeAdapter(MenuLink::class.java, MenuLinkGsonAdapter())
                .registerTypeAdapter(FeatureToggleConfig::class.java, FeatureToggleConfigAdapter())
                .create()

        // Layout.slots and each slot's modules must be non-null, otherwise the !! operators throw
        // NullPointerException.
        fun assignParents(layout: Layout) {

            for (slot in layout.slots!!.values) {
                slot.parent = layout
                // Numbering restarts at 1 in every slot.
                var position = 1
                for (module in slot.modules!!) {
                    module.parent = slot
                    module.position = position
                    // The position advances only after a module that has items or is
                    // FeaturedFavourites. For A (3 items), B (empty), C (2 items) the positions
                    // are 1, 2 and 2, because empty B shares its number with C.
                    if (!module.items.isEmpty() || module is FeaturedFavourites) {
                        position++
                    }
                    if (module is SectionModuleList) {
                        for (sectionLink in module.items) {

                            // Only links whose media item is already in the shared cache as a
                            // SectionModule are followed; any other link is left as it is.
                            val mediaItem = MediaDataService.shared.getMediaItem(sectionLink.href)
                            if (mediaItem is SectionModule) {
                                // The nested layout's parent is this list module, and the
                                // recursion then walks the nested slots in the same way.
                                mediaItem.layout?.parent = module
                                mediaItem.layout?.let { assignParents(it) }
                            }
                        }
                    } else if (module is PrinoTraList) {
                        // Items inside each section point straight at the module, not at their
                        // section.
                        for (section in module.sections) {
                            for (item in section.items) {
                                item.parent = module
                            }
                        }
                    } else if (module is HeroTile) {
                        val link = module.link
                        link?.parent = module
                    }
                    // Runs for every module type, so a SectionModuleList's links are also given
                    // this module as parent after the nested walk.
                    for (link in module.items) {
                        link.parent = module
                    }
                }
            }
        }
    }
}
