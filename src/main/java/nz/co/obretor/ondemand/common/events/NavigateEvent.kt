/*
 * Describes a request to move to a destination screen, with optional origin screen, page URL,
 * content id, integer flags and a Bundle of extras. Callers build it through the companion
 * factories: fromLink resolves a ContentLink, and fromMediaItem chooses a Screen and content id
 * from the runtime type of a media item. The extras Bundle is mutable shared state: fromMediaItem
 * puts the video item into it for sport and news videos, and getPath reads a path from it when no
 * page URL is set.
 */
package nz.co.obretor.ondemand.common.events

import android.os.Bundle
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.play.model.mediaitems.CategoryItem
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.model.embedded.Competition
import nz.co.obretor.ondemand.common.model.embedded.HomePage
import nz.co.obretor.ondemand.common.model.embedded.News
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.play.model.embedded.Show
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.model.embedded.Sport
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo

/**
 * Every factory except createWithFlags passes 1 as the flags value, and contentId defaults to an
 * empty string rather than null.
 */
class NavigateEvent(
    var flags: Int,
    val to: Screen? = null,
    val from: Screen? = null,
    val pageUrl: String? = null,
    val contentId: String = ""
) {

    /**
     * Starts as an empty Bundle; outside the class it can only be replaced through setExtras,
     * though its contents can still be changed in place.
     */
    var extras: Bundle = Bundle()
        private set

    /**
     * If flags do not already contain this flag, add it in
     */
    fun addFlag(flag: Int) {
        // The flag is added only when not all of its bits are already set, so repeated calls do
        // not add it twice. For example, flags 1 and flag 2 gives 0, which is not 2, so flags
        // becomes 3; a second call gives 3 and 2 = 2 and leaves flags unchanged.
        if (flags and flag != flag) {
            flags += flag
        }
    }

    fun getPath(): String {
        // An explicit pageUrl wins even when it is empty, so events from fromMediaItem, which
        // always pass a non-null URL, never fall back to the "key.path" extra.
        return pageUrl ?: extras.getString("key.path") ?: ""
    }

    fun setExtras(extraData: Bundle) {
        // Replaces the whole Bundle, so values put into the old extras are dropped.
        extras = extraData
    }

    override fun toString(): String {
        // Only the destination, flags and page URL are shown; from and contentId are left out.
        return "NavigateEvent:to=${to?.name ?: "null"}, flags=$flags, page url=${pageUrl ?: "null"}"
    }

    companion object {
        fun createWithFlags(flags: Int, navigateTo: Screen): NavigateEvent {
            return NavigateEvent(flags, navigateTo)
        }

        fun createWithPath(navigateTo: Screen, path: String?): NavigateEvent {
            return NavigateEvent(1, navigateTo, pageUrl = path)
        }

        fun createFrom(navigateTo: Screen, from: Screen? = null): NavigateEvent {
            return NavigateEvent(1, navigateTo, from)
        }

        fun fromLink(link: ContentLink): NavigateEvent {
            // When the link realizes to a media item, routing is left to fromMediaItem with no
            // origin screen.
            val realized = link.realize()
            val navigateTo = if (realized != null) {
                fromMediaItem(realized, null)
            } else {
                // A link value containing '?' is swapped for href; otherwise the raw link value is
                // used, and that value may be null.
                val realizedLink =
                    if (link.link?.contains('?') == true) link.href else link.link
                NavigateEvent(1, Screen.PAGE, pageUrl = realizedLink)
            }
            return navigateTo
        }

        fun fromMediaItem(item: BaseMediaItem, from: Screen?): NavigateEvent {
            val content: String
            // Type checks run in order and the first match wins; every branch that does not return
            // early must assign content.
            val screen: Screen = when (item) {
                is Show -> {
                    content = item.showId
                    Screen.SHOW
                }

                is Programme, is Channel -> {
                    content = item.id
                    Screen.LIVE_CHANNEL
                }

                is ShowVideo -> {
                    content = item.id
                    if (item.isLive) Screen.LIVE_VIDEO else Screen.VIDEO
                }

                is CategoryItem -> {
                    content = ""
                    Screen.CATEGORY
                }

                is HomePage -> {
                    content = ""
                    // The hub checks run in this order, so a page that passes more than one check
                    // goes to the earliest matching screen.
                    when {
                        item.isSportHub() -> Screen.SPORTS
                        item.isMovieHub() -> Screen.HUB_MOVIES
                        item.isTvHub() -> Screen.HUB_TV
                        item.isNewsHub() -> Screen.NEWS
                        else -> Screen.HOME
                    }
                }

                is SportsVideo -> {
                    // Sport videos return straight away with their own href as the page URL and
                    // their id as contentId, instead of the item's page link.
                    val navigateTo = NavigateEvent(
                        1,
                        Screen.SPORT_VIDEO,
                        from,
                        item.href,
                        contentId = item.id
                    )
                    // The whole item is stored under "key.sportVideo" so the receiver gets the
                    // video itself, not just its id.
                    navigateTo.extras.putSerializable("key.sportVideo", item)
                    return navigateTo
                }

                is Sport -> {
                    content = ""
                    Screen.SPORTS
                }

                is News -> {
                    content = ""
                    Screen.NEWS
                }

                is NewsVideo -> {
                    val navigateTo = NavigateEvent(
                        1,
                        Screen.NEWS_VIDEO,
                        from,
                        item.href,
                        contentId = item.id
                    )
                    // News videos are handled the same way as sport videos, under the
                    // "key.newsVideo" key.
                    navigateTo.extras.putSerializable("key.newsVideo", item)
                    return navigateTo
                }

                is Competition -> {
                    content = ""
                    Screen.COMPETITION
                }

                else -> {
                    // Any item type not matched above gets the HELP screen with an empty content
                    // id.
                    content = ""
                    Screen.HELP // Unmapped item type
                }
            }

            // A missing page link becomes an empty string, never null.
            val navigateEvent = NavigateEvent(
                1,
                screen,
                from,
                item.page?.link ?: "",
                contentId = content,
            )

            return navigateEvent
        }
    }

    /**
     * The destinations an event can name; fromMediaItem only ever produces a subset of them, and
     * toString prints the constant's name.
     */
    enum class Screen {
        LOGIN_REGISTER,
        REGISTER,
        REGISTER_ERROR_EMAIL_ALLOCATED,
        REGISTER_ERROR_EMAIL_UNAVAILABLE,
        REGISTER_ERROR,
        REGISTER_CONFIRMATION_RESENT_FOR_GRACE_PERIOD_END,
        REGISTER_CONFIRMATION_RESEND_FOR_REGISTER,
        LOGIN,
        LOGIN_GRACE_PERIOD_ENDED,
        FORGOT_PASSWORD,
        REGISTRATION_NEED_HELP,
        LOGIN_NEED_HELP,
        HUB_MOVIES,
        HUB_TV,
        HUB_SUB,
        HOME,
        SPORTS,
        NEWS,
        COMPETITION,
        PAGE,
        CATEGORY,
        HELP,
        SEARCH,
        SHOW,
        SEARCH_RESULT,
        VIDEO,
        LIVE_VIDEO,
        SPORT_VIDEO,
        NEWS_VIDEO,
        LIVE_CHANNEL,
        SETTINGS,
        DELETE_ACCOUNT,
        PROFILES,
        MANAGE_PROFILES,
        UPDATE_PROFILE,
        EXTERNAL_LINK,
        WATCHLIST_BELT,
        OTHER_BELT
    }
}
