/*
 * Show details mapped from JSON, with helpers that derive display values from those fields.
 * Sponsor, logo and channel lookups scan the sponsor and category lists for a usable entry, and
 * the logo lookup resolves each category link through realize. The badge name and category links
 * decide whether the show counts as a movie. seasonAndEpisodeDescription combines that result with
 * the season and episode counts and a feature flag to build a summary label. getChannelName stores
 * its result in channel, and getWatchActionVideo resolves the watch link through
 * MediaDataService.shared.
 */
package nz.co.obretor.ondemand.play.model.embedded


import nz.co.obretor.ondemand.common.model.embedded.Image
import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.AppConfig
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.play.model.Mood
import nz.co.obretor.ondemand.common.model.SocialLink
import nz.co.obretor.ondemand.play.model.WatchAction
import nz.co.obretor.ondemand.play.model.mediaitems.CategoryItem
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

class Show : BaseMediaItem() {

    @SerializedName("showId")
    var showId: String = ""

    @SerializedName("showType")
    var showType: String? = null

    @SerializedName("primarySponsors")
    var primarySponsors: List<Sponsor>? = null

    @SerializedName("distributorImage")
    var distributorImage: Image? = null

    @SerializedName("preferences")
    var preferences: Preferences = Preferences()

    /**
     * Reads and writes through to preferences, so replacing preferences also changes this value.
     */
    var isFavourite: Boolean
        get() = preferences.isFavourite
        set(value) {
            preferences.isFavourite = value
        }

    @SerializedName("badge")
    var badge: Badge? = null

    @SerializedName("moods")
    var moods: List<Mood>? = null

    @SerializedName("newEpisodesAvailable")
    var newEpisodesAvailable: Int = 0

    @SerializedName("episodesExpiringSoon")
    var episodesExpiringSoon: Int = 0

    @SerializedName("availability")
    var availability: String? = null

    @SerializedName("seasonsAvailable")
    var seasonsAvailable: Int? = null

    @SerializedName("preferencesHref")
    var preferencesHref: String? = null

    @SerializedName("watchAction")
    var watchAction: WatchAction? = null

    @SerializedName("trailersAction")
    var trailersAction: WatchAction? = null

    /** The link that sharing the show sends. */
    @SerializedName("shareAction")
    var shareAction: ContentLink? = null

    @SerializedName("releaseYear")
    var releaseYear: Int? = null

    @SerializedName("categories")
    var categories: List<ContentLink>? = null

    @SerializedName("descriptiveCategories")
    var descriptiveCategories: List<String>? = null

    @SerializedName("socialList")
    var socialList: List<SocialLink>? = null

    @SerializedName("episodesAvailable")
    var episodesAvailable: Int? = null

    var channel: String? = null

    /**
     * True for any non-empty sponsor list, even when no sponsor has an image.
     */
    fun getHasSponsorImage(): Boolean {
        return primarySponsors?.isNotEmpty() ?: false
    }

    /**
     * A sponsor qualifies only if it has an image and either no display position or the position
     * LEFT_NAV, compared ignoring case.
     */
    fun getSponsor(): Sponsor? {
        return primarySponsors?.firstOrNull {
            it.image != null
                    && (it.displayPosition == null
                    || "LEFT_NAV".equals(it.displayPosition, ignoreCase = true))
        }
    }

    fun getSponsorImageSrc(): String? {
        return getSponsor()?.image?.src
    }

    fun getDistributorImageUrl(): String? {
        return distributorImage?.src
    }

    /**
     * Returns the logo of the first category link that realizes to a CategoryItem with a non-empty
     * logo src. Links that realize to anything else are skipped.
     */
    fun getBrandedCategoryLogo(): Image? {
        categories?.forEach {
            (it.realize() as? CategoryItem)?.let { categoryItem ->
                if (categoryItem.logo?.src?.isNotEmpty() == true) {
                    return categoryItem.logo
                }
            }
        }
        return null
    }

    /**
     * Missing counts are treated as 0. Season text wins when the compared season equals the total.
     * For example, 3 seasons with no currentSeason gives "3 Seasons", while currentSeason 2 falls
     * through to episodes, where 5 episodes gives "5 Episodes" or "5 Episodes Available" depending
     * on the flag.
     */
    fun seasonAndEpisodeDescription(currentSeason: Int? = null): String {
        val seasons = seasonsAvailable ?: 0
        val episodes = episodesAvailable ?: 0
        val isMovie = isMovie()

        if (isMovie && seasons < 2 && episodes < 2) {
            return ""
        }

        val compareSeason = currentSeason ?: seasons
        fun seasonDescription(): String {
            return when {
                seasons == compareSeason -> when {
                    seasons == 1 -> "1 Season"
                    seasons > 1 -> "$seasons Seasons"
                    else -> ""
                }
                else -> ""
            }
        }

        val seasonText = seasonDescription()
        if (seasonText.isNotEmpty()) {
            return seasonText
        }

        // Coming-soon shows never fall through to an episode count.
        val comingSoon = isComingSoon()
        if (comingSoon) {
            return ""
        }

        val episodeText = when {
            episodes == 1 -> if (AppConfig.features.shortEpisodeLabels()) "1 Episode" else "1 Episode Available"
            episodes > 1 -> if (AppConfig.features.shortEpisodeLabels()) "$episodes Episodes" else "$episodes Episodes Available"
            else -> ""
        }
        return episodeText
    }

    /**
     * The MOVIE badge alone is enough. Otherwise any category link containing "/movies" or
     * "/factual" qualifies, and null categories give false.
     */
    fun isMovie(): Boolean {
        if (checkBadge("MOVIE")) {
            return true
        }

        return categories?.any {
            val href = it.link
            href != null && (href.contains("/movies") || href.contains("/factual"))
        } ?: false
    }

    fun isComingSoon(): Boolean {
        return checkBadge("COMING_SOON")
    }

    /**
     * Requires an exact, case-sensitive match against the badge name.
     */
    private fun checkBadge(name: String): Boolean {
        val badgeName = badge?.name
        return badgeName != null && badgeName == name
    }

    /**
     * A non-null channel is returned as-is. Otherwise the last category label containing "tvnz",
     * ignoring case, is stored in channel and returned.
     */
    fun getChannelName(): String? {
        if (channel == null) {
            categories?.forEach {
                val label = it.label
                if (label != null && label.contains("tvnz", true)) {
                    channel = label
                }
            }
        }

        return channel
    }

    /**
     * Returns null when there is no watch link or when the fetched item is not a ShowVideo.
     */
    fun getWatchActionVideo(): ShowVideo? {
        val video = watchAction?.videoHref ?: return null
        return MediaDataService.shared.getMediaItem(video) as? ShowVideo
    }

}
