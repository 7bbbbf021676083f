package nz.co.obretor.ondemand.play.ui.page

import android.os.Handler
import android.os.Looper
import app.page.PageView
import app.presenter.BasePresenter
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowVideoCollection
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

/**
 * The presenter of one page screen: the page's path and the page once loaded, and the state that
 * outlives the screen's view (refresh times, deep-link playback still to start, timers).
 *
 * A deep link with autoplay opens the page "navigating": once the page is in, the episode
 * ([fallbackHref], or the one of [pendingSeason]) plays instead of the page showing.
 */
class PageFragment(
    val path: String? = null,
    page: Page? = null,
    episode: String? = null,
    season: String? = null,
    autoplay: Boolean = false
) : BasePresenter(null) {
    var pageView: PageView? = null
    var currentPage: Page? = page

    val page: Page?
        get() = currentPage

    override val analytics: List<AnalyticsBundle>?
        get() = currentPage?.analytics

    override val analyticsV2: List<AnalyticsBundle>?
        get() = currentPage?.analyticsV2

    /** True once a page has been loaded. */
    val isReady: Boolean
        get() = currentPage != null

    var navigating: Boolean = autoplay
    var fallbackHref: String? = if (autoplay) episode else null
    var pendingSeason: String? = if (autoplay) season else null
    val showHref: String? = path

    var lastRefreshTime: Long = 0
    var needsRefresh: Boolean = false
    var analyticsPending: Boolean = true
    var analyticsSkipped: Boolean = false

    val handler = Handler(Looper.getMainLooper())
    val timers = HashMap<String, Runnable>()

    /**
     * Keeps a channel linked from the page at hand, so that opening it needs no new load.
     */
    fun preloadChannel(channel: Channel) {
        MediaDataService.shared.addEmbedded(channel)
    }

    companion object {
        /**
         * True when the slot holds an episode list.
         */
        @JvmStatic
        fun hasVideo(slot: Slot): Boolean = slot.modules.any { it is ShowVideoCollection }

        /**
         * The first episode the page links to, if any.
         */
        @JvmStatic
        fun findShowVideo(page: Page): ShowVideo? {
            for (slot in page.slots()) {
                for (module in slot?.modules ?: continue) {
                    for (link in module.items) {
                        (link.realize() as? ShowVideo)?.let { return it }
                    }
                }
            }
            return null
        }
    }
}
