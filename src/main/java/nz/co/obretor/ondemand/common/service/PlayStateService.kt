/*
 * Declares the user play-state endpoints and their Gson configuration. The paths have no leading
 * slash, so Retrofit resolves them under the base URL's own path, not the host root. The Gson
 * setup uses the same field-naming policy and page, layout, module and media adapters as
 * ContentService, without the feature-toggle adapter.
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
import nz.co.obretor.ondemand.common.model.MenuLink
import nz.co.obretor.ondemand.common.model.MenuLinkGsonAdapter
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem
import nz.co.obretor.ondemand.common.model.embedded.MediaItemGsonAdapter
import nz.co.obretor.ondemand.common.model.embedded.PlayState
import nz.co.obretor.ondemand.play.model.embedded.ShowVideoList
import nz.co.obretor.ondemand.play.model.embedded.ShowVideoListGsonAdapter
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.page.PageGsonAdapter
import nz.co.obretor.ondemand.play.model.page.layout.Layout
import nz.co.obretor.ondemand.play.model.page.layout.LayoutGsonAdapter
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ModuleGsonAdapter

import nz.co.obretor.ondemand.support.gson.DateTimeGsonAdapter

import retrofit2.http.GET

/**
 * Both queries are fixed in the path strings; callers pass no parameters.
 */
interface PlayStateService {

    /**
     * The user's play state for the past day.
     */
    @GET("user/v1/play-state?daysAgo=1")
    fun getPlayStateDaysAgo(): Single<PlayState>

    /**
     * Filters play state by the sport group instead of by days ago.
     */
    @GET("user/v1/play-state?group=sport")
    fun getSportPlayState(): Single<PlayState>

    companion object {

        // UPPER_CAMEL_CASE maps fields to capitalised JSON keys, and the registered adapters
        // decode any embedded page, layout or media types in the response.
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
                .create()
    }
}
