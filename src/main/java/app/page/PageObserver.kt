/*
 * Reacts to changes delivered to an androidx Observer on behalf of a PageFragment, with behaviour
 * chosen by the kind it was built with. For PageDefaults.defaultKind, the value is a Boolean
 * loading flag that toggles the loading screen and overlay. For any other kind, it is a Page.
 * Video layouts are sent straight to the event bus and the activity finishes. Other pages are
 * rendered slot by slot, analytics is tracked once, and playback is resolved when the owner is
 * navigating. Channels are then preloaded. The owner's navigating, analyticsPending, fallbackHref,
 * pendingSeason and showHref fields carry state between calls.
 */
package app.page

import androidx.lifecycle.Observer
import appversion.PlaybackRequest
import app.presenter.PageSlotsHolder
import collections.CollectionUtils
import collections.ListUtils
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.play.model.embedded.SectionModule
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.play.model.embedded.ShowVideoList
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.page.layout.CategoryLayout
import nz.co.obretor.ondemand.play.model.page.layout.NewsVideoLayout
import nz.co.obretor.ondemand.play.model.page.layout.ShowLayout
import nz.co.obretor.ondemand.play.model.page.layout.SportVideoLayout
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.SectionModuleList
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowVideoCollection
import nz.co.obretor.ondemand.common.service.ContentService
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.play.ui.page.PageFragment
import text.StringUtils

/**
 * Observes current page and updates UI accordingly.
 */
internal class PageObserver(private val owner: PageFragment, private val kind: Int) : Observer<Any?> {

    /**
     * A cast failure throws if the value's type does not match the kind, for example a non-Boolean
     * arriving for kind 0.
     */
    override fun onChanged(t: Any?) {
        when(kind) {
            // loading state changed
            PageDefaults.defaultKind -> {
                // always dismiss loading screen when navigating
                val loading = t as Boolean
                // While navigating, the loading flag is ignored: the loading screen is dismissed
                // and the overlay shown, so playback setup stays covered.
                if(owner.navigating) {
                    owner.pageView?.dismissLoadingScreen()
                    owner.pageView?.showOverlay()
                } else {
                    owner.pageView?.hideOverlay()
                    // A true flag shows the loading screen; a false flag dismisses it.
                    if(loading) {
                        owner.pageView?.showLoadingScreen()
                    } else if(!owner.navigating) {
                        owner.pageView?.dismissLoadingScreen()
                    } else {
                        owner.navigating = true
                    }
                }
            }
            else -> {
                // A null page is ignored, leaving the previously rendered page in place.
                val page = t as Page? ?: return

                owner.currentPage = page
                // The layout's parent link is set before ContentService.assignParents walks the
                // layout, so nested items can reach back to the page.
                page.layout?.parent = page
                page.layout?.let { layout ->
                    ContentService.assignParents(layout)
                }

                // The view is cleared before repopulating, so slots from the previous page do not
                // accumulate.
                owner.pageView?.clear()

                val slotsHolder = PageSlotsHolder(page.layout, owner)

                // Sport and news video layouts are not rendered. If they carry media, a HOME
                // navigate event is posted and the activity finishes; without media, nothing is
                // drawn.
                if(page.layout is SportVideoLayout) {
                    val mediaItem = (page.layout as? SportVideoLayout)?.videoPlayer?.media
                    if(mediaItem !== null) {
                        OnDemandApp.instance.eventBus.post(NavigateEvent.fromMediaItem(mediaItem, NavigateEvent.Screen.HOME))
                        owner.pageView?.finishActivity()
                    }
                } else if(page.layout is NewsVideoLayout) {
                    val mediaItem = (page.layout as? NewsVideoLayout)?.videoPlayer?.media
                    if(mediaItem !== null) {
                        OnDemandApp.instance.eventBus.post(NavigateEvent.fromMediaItem(mediaItem, NavigateEvent.Screen.HOME))
                        owner.pageView?.finishActivity()
                    }
                } else {
                    // Only a CategoryLayout supplies a background; for other layouts the safe cast
                    // yields null and no background is loaded.
                    val background = (page.layout as? CategoryLayout)?.category?.cover?.coverImage?.src
                    if(background !== null) {
                        owner.pageView?.loadBackground(background)
                    }

                    // hasVideo accumulates across hero, top and main slots. Each slot is populated
                    // with whether an earlier slot had video; for example, a hero with video makes
                    // both top and main receive true.
                    var hasVideo = false

                    page.heroSlot?.let { slot ->
                        owner.pageView?.populateSlot(slot, slotsHolder, false)
                        hasVideo = PageFragment.hasVideo(slot)
                    }

                    page.topSlot?.let { slot ->
                        owner.pageView?.populateSlot(slot, slotsHolder, hasVideo)
                        hasVideo = hasVideo || PageFragment.hasVideo(slot)
                    }

                    page.mainSlot?.let { slot ->
                        owner.pageView?.populateSlot(slot, slotsHolder, hasVideo)
                        hasVideo = hasVideo || PageFragment.hasVideo(slot)
                    }

                    // The below slot is skipped for ShowLayout and for CategoryLayout pages whose
                    // URL lacks "my-list". A category page at ".../my-list" or any other layout
                    // type still gets it.
                    if(!(page.layout is ShowLayout || (page.layout is CategoryLayout && !page.pageUrl.contains("my-list")))) {
                        page.belowSlot?.let { slot ->
                            owner.pageView?.populateSlot(slot, slotsHolder, hasVideo)
                        }
                    }

                    // Slots are first queued into slotsHolder by populateSlot, then rendered
                    // together here.
                    owner.pageView?.populateSlots(slotsHolder)

                    // Track analytics after loading the page.
                    if(owner.analyticsPending) {
                        // Both analytics payloads are sent, the second flagged true. The pending
                        // flag is then cleared, so re-delivery of a page does not track twice.
                        Segment.instance.track(owner.pageView?.context, page.analytics, false)
                        Segment.instance.track(owner.pageView?.context, page.analyticsV2, true)
                        owner.analyticsPending = false
                    }

                    if(owner.navigating) {
                        // Instead of loading the default Page, start playing the main video.
                        val url = owner.fallbackHref ?: ""
                        // pendingSeason and fallbackHref are consumed here and reset after the
                        // request is chosen. showHref is only read.
                        val season = owner.pendingSeason
                        val showHref = owner.showHref

                        // A non-empty pending season selects the season-aware path; otherwise
                        // playback is derived from the page's own show video.
                        val request: PlaybackRequest? = if(season !== null && !StringUtils.isEmpty(season)) {
                            val showVideo = PageFragment.findShowVideo(page)

                            // The season is compared as a string. A seasonNumber of "2" and a
                            // pendingSeason of 2 match, while an empty or missing seasonNumber
                            // never matches.
                            val matchesSeason = showVideo?.seasonNumber
                                    ?.takeIf { !StringUtils.isEmpty(it) }
                                    ?.let { it == season.toString() } ?: false

                            // An episode is taken only when the season matches, so a mismatched
                            // season falls through to the section lookup.
                            val episode = showVideo
                                    ?.takeIf { matchesSeason }
                                    ?.episodeNumber

                            if(episode !== null) {
                                // Playing a different episode on the current page.
                                val episodeUrl = "$showHref/episodes/s${season}-e$episode"
                                // matchesSeason is always true here. For example, showHref
                                // "/shows/x", season 2 and episode "5" give
                                // "/shows/x/episodes/s2-e5".
                                PlaybackRequest(episodeUrl, matchesSeason, false, false)
                            } else {
                                // Playing a new episode on a different page.
                                val foundShowVideo = page.layout
                                        ?.slots?.get("main")
                                        ?.modules
                                        ?.asSequence()
                                        ?.filterIsInstance<SectionModuleList>()
                                        ?.firstOrNull()
                                        ?.defaultSectionHref
                                        ?.takeIf { it.isNotEmpty() }
                                        ?.let { sectionUrl ->
                                            page.embedded[sectionUrl] as? SectionModule
                                        }
                                        ?.layout
                                        ?.slots?.get("main")
                                        ?.modules?.firstOrNull() as? ShowVideoCollection
                                // foundShowVideo is the first module of the main slot of the
                                // embedded section. That section is named by the default section
                                // href of the first SectionModuleList in this page's main slot.
                                // Any missing link yields null and, in the end, no season request.
                                val relatedShowVideoHref = foundShowVideo?.getSeasonHref(season)
                                val directlyLinkedPage =
                                        relatedShowVideoHref
                                                ?.let { seasonHref ->
                                                    MediaDataService.shared.getMediaItem(seasonHref) as? ShowVideoList
                                                            ?: ServiceProvider2.getContentServiceBroker().apiService
                                                                    .getShowVideoList(seasonHref).blockingGet()
                                                }
                                // The cached season list is preferred. Otherwise it is fetched
                                // with blockingGet, which blocks the calling thread until the
                                // request completes. Its first entry is resolved through
                                // MediaDataService and must be a ShowVideo.
                                val firstEpisode =
                                        directlyLinkedPage
                                                ?.content?.firstOrNull()
                                                ?.let { MediaDataService.shared.getMediaItem(it.href) } as? ShowVideo

                                val latestEpisodeHref = firstEpisode?.page?.link
                                // A request is built only when both the episode and its page link
                                // exist; otherwise request stays null and the fallback below
                                // applies.
                                if(firstEpisode !== null && latestEpisodeHref !== null) {
                                    PlaybackRequest(latestEpisodeHref, false, false, isLive = firstEpisode.isLive)
                                } else {
                                    null
                                }
                            }
                        } else {
                            val pageShowVideo = PageFragment.findShowVideo(page)
                            // A page video with both season and episode numbers is addressed
                            // through the show's episode path, built the same way as above.
                            if(pageShowVideo?.seasonNumber !== null && pageShowVideo.seasonNumber?.isNotEmpty() == true && pageShowVideo.episodeNumber !== null && !StringUtils.isEmpty(pageShowVideo.episodeNumber)) {
                                val href = "$showHref/episodes/s${pageShowVideo.seasonNumber!!}-e${pageShowVideo.episodeNumber!!}"
                                PlaybackRequest(href, true, false, isLive = pageShowVideo.isLive)
                            } else {
                                // Without season and episode numbers, the video's playbackHref is
                                // resolved through MediaDataService to find the episode page link.
                                val playbackHref = pageShowVideo?.playbackHref
                                if(playbackHref != null && playbackHref.isNotEmpty()) {
                                    val showVideo = MediaDataService.shared.getMediaItem(playbackHref) as? ShowVideo
                                    val episodeUrl = showVideo?.page?.link
                                    if(showVideo !== null && episodeUrl !== null) {
                                        PlaybackRequest(episodeUrl, true, false, isLive = showVideo.isLive)
                                    } else {
                                        null
                                    }
                                } else {
                                    null
                                }
                            }
                        }

                        // If no request was derived, a non-empty fallbackHref is played as-is; an
                        // empty or missing one leaves no request.
                        val correctRequest = if(request == null && !StringUtils.isEmpty(url)) {
                            PlaybackRequest(url, false, false, false)
                        } else {
                            request
                        }
                        if(correctRequest !== null) {
                            OnDemandApp.startPlayback(correctRequest)
                        } else {
                            // With nothing to play, navigation ends and the loading screen and
                            // overlay are removed so the page becomes usable.
                            owner.navigating = false
                            owner.pageView?.dismissLoadingScreen()
                            owner.pageView?.hideOverlay()
                        }

                        // Both pending values are cleared whether or not playback started, so a
                        // later page change cannot reuse them.
                        owner.fallbackHref = null
                        owner.pendingSeason = null
                    } else {
                        owner.pageView?.show()
                    }

                    // Modules from every slot are gathered, with null slots or module lists
                    // contributing nothing.
                    val modules = ArrayList<Module>()
                    for(slot in page.slots()) {
                        CollectionUtils.addAll(modules, slot?.modules ?: listOf())
                    }
                    // Every item link of every module is collected in slot order.
                    val links = ArrayList<ContentLink>()
                    for(module in modules) {
                        CollectionUtils.addAll(links, module.items)
                    }
                    val channels = ArrayList<Channel?>(ListUtils.sizeOf(links))
                    for(link in links) {
                        // Each link is realized, and anything that is not a Channel becomes null,
                        // so the list keeps one entry per link.
                        channels.add(link.realize() as? Channel)
                    }
                    // Only realized Channel entries are preloaded; non-channel items are skipped.
                    for(channel in channels) {
                        if(channel != null) {
                            owner.preloadChannel(channel)
                        }
                    }
                }
            }
        }
    }

}
