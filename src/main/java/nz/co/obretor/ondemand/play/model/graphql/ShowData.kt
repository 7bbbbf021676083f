/*
 * Serializable Gson model of a show, where each property is filled from the JSON key in its
 * SerializedName annotation, several under different Kotlin names. The computed flags classify the
 * show by its type string. Nested ratings, videos and collections are held as sibling model
 * classes in this package.
 */
package nz.co.obretor.ondemand.play.model.graphql

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ShowData : Serializable {
    @SerializedName("id")
    var id: String = ""

    @SerializedName("title")
    var title: String? = null

    @SerializedName("coverImage")
    var coverImage: String? = null

    @SerializedName("tileImage")
    var tileImage: String? = null

    @SerializedName("type")
    var type: String = ""

    @SerializedName("synopsis")
    var synopsis: String? = null

    @SerializedName("moods")
    var moods: List<String>? = null

    @SerializedName("genres")
    var genres: List<String>? = null

    /**
     * Defaults to true when the key is absent, because Gson keeps the initializer value.
     */
    @SerializedName("unwatched")
    var unwatched: Boolean = true

    /**
     * The JSON keys episodes, extras and seasons are read as counts here. The extras property
     * below holds the single videoCollection object instead.
     */
    @SerializedName("episodes")
    var episodesAvailable: Int? = null

    @SerializedName("extras")
    var extrasAvailable: Int? = null

    @SerializedName("seasons")
    var seasonsAvailable: Int? = null

    @SerializedName("sponsors")
    var sponsors: List<LogoInfo>? = null

    @SerializedName("brandedChannel")
    var channel: ImageInfo? = null

    @SerializedName("distributor")
    var distributor: ImageInfo? = null

    @SerializedName("favourited")
    var favourited: Boolean = false

    @SerializedName("videoCollections")
    var videoCollections: List<VideoCollectionData>? = null

    @SerializedName("videoCollection")
    var extras: VideoCollectionData? = null

    @SerializedName("trailers")
    var trailers: List<VideoData>? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("analytics")
    var analytics: AnalyticsData? = null

    @SerializedName("rating")
    var rating: RatingData? = null

    @SerializedName("smartWatch")
    var smartWatch: SmartWatchData? = null

    @SerializedName("availability")
    var availability: String? = null

    @SerializedName("captions")
    var captions: Boolean = false

    /**
     * Type comparisons ignore case, and with the default empty type all four flags are false.
     */
    val isEpisodic: Boolean
        get() = type.equals("Episodic", true)

    val isNonEpisodic: Boolean
        get() = type.equals("NonEpisodic", true)

    val isMovie: Boolean
        get() = type.equals("Movie", true)

    @Suppress("unused")
    val isEvent: Boolean
        get() = type.equals("Event", true)
}
