package state

import android.content.Context
import android.os.Bundle
import app.ads2.AdBannerItem
import app.modules.ModuleViewItem
import app.richtext.RichTextAdapter
import app.presenter.AnalyticsTracker
import app.sections.SectionListAdapter
import com.github.chuross.recyclerviewadapters.LocalAdapter
import nz.co.obretor.ondemand.play.model.page.layout.Layout
import nz.co.obretor.ondemand.play.model.page.layout.ShowLayout
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ContentGrid
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.PrinoTraList
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.RichTextModule
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.SectionModuleList
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowHero
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowVideoCollection
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ThirdPartyAdvert
import nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid.ModuleContentGridAdapter
import nz.co.obretor.ondemand.ui.viewadapters.movies.MovieHeroViewItem
import nz.co.obretor.ondemand.ui.viewadapters.shows.ShowHeroViewItem
import ondemand.showtabs.ShowVideoTabAdapter
import prinotra.PrinoTraAdapter

/**
 * What a page screen keeps of its rows across view rebuilds (the selected section, the selected
 * season, each episode list's selected tab), and the row adapter for each kind of module.
 */
class CollectionState {

    /** The season a deep link asked for; the episode lists open on it. */
    var selectedSeason: String? = null

    /** Each episode list's selected tab, by the list's default tab href. */
    var videoState: Bundle? = null

    /** The section of a section list that was selected. */
    var selectedSectionHref: String? = null

    /**
     * The row for a module, or null for a kind of module that has no row.
     */
    fun createAdapter(context: Context, module: Module, tracker: AnalyticsTracker, layout: Layout?): LocalAdapter<*>? {
        return when (module) {
            is ShowHero -> if (module.show?.isMovie() == true) MovieHeroViewItem(context, module) else ShowHeroViewItem(context, module)
            is SectionModuleList -> SectionListAdapter(context, tracker, module, videoState,
                (layout as? ShowLayout)?.show?.title, selectedSectionHref)
            is ShowVideoCollection -> ShowVideoTabAdapter(context, module, videoState, selectedSeason)
            is ContentGrid, is FeaturedFavourites -> ModuleContentGridAdapter(context, module, tracker, false)
            is RichTextModule -> RichTextAdapter(context, module, tracker)
            is PrinoTraList -> PrinoTraAdapter(context, module, tracker)
            is ThirdPartyAdvert -> AdBannerItem(context, module, tracker)
            else -> if (module.items.isNotEmpty()) ModuleViewItem(context, module, tracker) else null
        }
    }

    companion object {
        /**
         * Links a module's items to it, so that their analytics reach the module's.
         */
        @JvmStatic
        fun prepareModule(module: Module) {
            for (item in module.items) {
                item.parent = module
            }
        }

        /**
         * Links a slot's modules to it and numbers them from 1 where the page gives no position.
         */
        @JvmStatic
        fun prepare(slot: Slot) {
            slot.modules.forEachIndexed { index, module ->
                module.parent = slot
                if (module.position == null) {
                    module.position = index + 1
                }
            }
        }
    }

    object Slots {
        @JvmStatic
        fun prepare(slot: Slot) = CollectionState.prepare(slot)
    }
}
