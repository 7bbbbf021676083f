// Stand-in for the vstb7 SDK's React Native cast request (the SDK runtime is not here): what castMedia is
// asked to cast, read from JavaScript's request, ad config, device info, metadata and bookmark maps.
package bridge

import com.ixletor.vstb7.bookmarks.model.EpisodeBookmarkRecord
import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.MediaType
import com.ixletor.vstb7.platform.model.PlaybackMode

data class CastRequest(
    val mediaId: String,
    val consumptionType: String,
    val catalogType: String,
    val mediaType: MediaType,
    val drmScheme: DrmType,
    val playbackMode: PlaybackMode?,
    val eventId: String?,
    val startTime: String?,
    val endTime: String?,
    val initialPlaybackPositionMs: Long,
    val urlParameters: Map<String, String>?,
    val headers: Map<String, String>?,
    val flAnalyticsData: Map<String, Any>?,
    val videoAnalyticsData: Map<String, Any>?,
    val customAdMetadata: Map<String, Any>?,
    val bookmarkRecord: EpisodeBookmarkRecord?,
    val castMediaType: String?,
    val title: String,
    val seasonNumber: Double?,
    val episodeNumber: Double?,
    val seriesTitle: String?,
    val subtitle: String?,
    val imageUrl: String?,
)
