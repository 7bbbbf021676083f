/*
 * Gson-mapped show record carrying display text, images, counts of episodes, seasons and extras,
 * related videos, rating and per-user state such as favourited and unwatched. Several properties
 * are renamed from their JSON keys, so the Kotlin name does not always match the key:
 * extrasAvailable reads "extras", while extras reads "videoCollection". The type string drives
 * four case-insensitive checks, and each one is false for any other value, including the default
 * empty string.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ShowData : Serializable {

    @SerializedName("id")
    var id: String = ""

    @SerializedName("type")
    var type: String = ""

    @SerializedName("analytics")
    var analytics: AnalyticsData? = null

    @SerializedName("availability")
    var availability: String? = null

    @SerializedName("brandedChannel")
    var channel: ImageInfo? = null

    @SerializedName("coverImage")
    var coverImage: String? = null

    @SerializedName("distributor")
    var distributor: ImageInfo? = null

    /**
     * A count read from the "episodes" key, not a list; it stays null when the key is absent.
     */
    @SerializedName("episodes")
    var episodesAvailable: Int? = null

    @SerializedName("videoCollection")
    var extras: VideoCollectionData? = null

    @SerializedName("extras")
    var extrasAvailable: Int? = null

    @SerializedName("favourited")
    var favourited: Boolean = false

    @SerializedName("genres")
    var genres: List<String>? = null

    @SerializedName("moods")
    var moods: List<String>? = null

    @SerializedName("rating")
    var rating: RatingData? = null

    @SerializedName("releaseYear")
    var releaseYear: Int? = null

    @SerializedName("seasons")
    var seasonsAvailable: Int? = null

    @SerializedName("smartWatch")
    var smartWatch: SmartWatchData? = null

    @SerializedName("sponsors")
    var sponsors: List<LogoInfo>? = null

    @SerializedName("synopsis")
    var synopsis: String? = null

    @SerializedName("tileImage")
    var tileImage: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("trailers")
    var trailers: List<VideoData>? = null

    @SerializedName("videoCollections")
    var videoCollections: List<VideoCollectionData>? = null

    /**
     * Defaults to true when the key is absent, so a show counts as unwatched unless the response
     * says otherwise.
     */
    @SerializedName("unwatched")
    var unwatched: Boolean = true

    @SerializedName("captions")
    var captions: Boolean = false

    @SerializedName("message")
    var message: String? = null

    /**
     * Compares the whole string, so "NonEpisodic" does not match here.
     */
    val isEpisodic: Boolean
        get() = type.equals("Episodic", ignoreCase = true)

    val isEvent: Boolean
        get() = type.equals("Event", ignoreCase = true)

    val isMovie: Boolean
        get() = type.equals("Movie", ignoreCase = true)

    val isNonEpisodic: Boolean
        get() = type.equals("NonEpisodic", ignoreCase = true)
}
