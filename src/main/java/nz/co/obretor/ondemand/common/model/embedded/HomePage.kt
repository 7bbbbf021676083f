/*
 * Classifies a home page item as a movie, news, sport or TV hub by the prefix of its page link. A
 * null link matches none of them, and only the sport check ignores case.
 */
package nz.co.obretor.ondemand.common.model.embedded


import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem
open class HomePage : BaseMediaItem() {

    fun isMovieHub(): Boolean {
        return page?.link.orEmpty().startsWith("/movies")
    }

    fun isNewsHub(): Boolean {
        return page?.link.orEmpty().startsWith("/news")
    }

    fun isSportHub(): Boolean {
        return page?.link.orEmpty().lowercase().startsWith("/sport")
    }

    fun isTvHub(): Boolean {
        return page?.link.orEmpty().startsWith("/tvshows") || page?.link.orEmpty().startsWith("/tv-shows")
    }
}
