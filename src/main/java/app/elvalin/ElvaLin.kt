/*
 * Builds the ordered list of Belt rows for a Page by walking the hero, main and below slots in
 * that order and keeping only the module types each slot accepts. All slots share one
 * PageSlotsHolder, and each slot gets its own AnalyticsTracker. Every module gets a 1-based
 * position within its slot before filtering, so positions also count modules that are skipped.
 * Hero EpgRow modules have their items rebuilt from the program order of their channel schedule.
 */
package app.elvalin

import state.CollectionState
import app.presenter.AnalyticsParams
import app.presenter.AnalyticsTracker
import app.presenter.PageSlotsHolder
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.ChannelSchedule
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ContentGrid
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.EpgRow
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.FeaturedContent
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import nz.co.obretor.ondemand.model.Belt
import nz.co.obretor.ondemand.play.ui.page.PageFragment

fun Page.buildBelts(): ArrayList<Belt> {
    val belts = ArrayList<Belt>()
    val holder = PageSlotsHolder(layout, PageFragment(page = this))

    heroSlot?.also { slot ->
        val tracker = AnalyticsTracker(slot, holder)
        slot.modules.forEachIndexed { index, module: Module ->
            module.position = index + 1
            if (module is FeaturedContent) {
                belts.add(Belt(module, AnalyticsParams(module, tracker)))
            } else if (module is EpgRow) {
                val belt = Belt(module, AnalyticsParams(module, tracker))

                val items = ArrayList<ContentLink>()
                module.channelScheduleHref?.also { href: String ->
                    val channelSchedule = MediaDataService.shared.getMediaItem(href) as ChannelSchedule
                    channelSchedule.programOrder?.forEach { href: String ->
                        val link = ContentLink()
                        link.href = href
                        items.add(link)
                    }
                }
                // Replaced even when there is no schedule href, so such an EpgRow ends up with an
                // empty item list.
                module.items = items
                belt.isEpg = true
                // Only EPG belts get a path, taken from the page URL.
                belt.setBeltPath(pageUrl)
                belts.add(belt)
            }
        }
    }
    mainSlot?.also { slot ->
        CollectionState.prepare(slot)
        val tracker = AnalyticsTracker(slot, holder)
        slot.modules.forEachIndexed { index, module: Module ->
            module.position = index + 1
            // The main slot also accepts ContentGrid, which the below slot leaves out.
            if (module is FeaturedContent || (module is FeaturedFavourites) || module is ContentGrid) {
                belts.add(Belt(module, AnalyticsParams(module, tracker)))
            }
        }
    }
    belowSlot?.also { slot ->
        CollectionState.prepare(slot)
        val tracker = AnalyticsTracker(slot, holder)
        slot.modules.forEachIndexed { index, module: Module ->
            module.position = index + 1
            if (module is FeaturedContent || (module is FeaturedFavourites)) {
                belts.add(Belt(module, AnalyticsParams(module, tracker)))
            }
        }
    }
    return belts
}
