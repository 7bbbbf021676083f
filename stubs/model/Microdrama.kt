// Stand-in for the vstb7 SDK's microdrama models (the SDK runtime is not here): the episodes of a vertical short
// series, what the series shows, the viewer's standing and the player's reports.
package model

import media.MediaType2

enum class EndBehaviour { SWIPE, REPEAT, PAUSE }

enum class RecommendationAction { SUBSCRIBE, WATCH_NEXT_SERIES }

/** The player's state as the microdrama view reports it: the vstb7 player's. */
typealias PlaybackState = media.PlayerState

data class PlaybackStats(val contentDurationSec: Double, val watchedDurationSec: Double, val playbackStartedTimeSec: Double,
                         val currentPositionSec: Double)

data class MicrodramaVideo(val mediaUrl: String, val episodeNumber: Int, val isEntitledToPlay: Boolean = true,
                           val mediaType: MediaType2? = null, val title: String? = null)

data class VideoMetadata(val title: String, val description: String?, val endBehaviour: EndBehaviour)

data class UserStatus(val isFavorite: Boolean, val isSubscribed: Boolean)

data class MicrodramaState(val videos: List<MicrodramaVideo>, val metadata: VideoMetadata, val userStatus: UserStatus)

/** The player's settings for the view; the stand-in renders no video, so it has none. */
class PlayerConfig
