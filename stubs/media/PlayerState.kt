// Stand-in for the vstb7 SDK's player state and content value types (the SDK runtime is not here).
package media

enum class PlayerState { IDLE, LOADING, READY, STARTED, PAUSED, ENDED, ERROR }

enum class BufferingState { NOT_BUFFERING, BUFFERING }

enum class SeekingState { NOT_SEEKING, SEEKING }

/** Where the content comes from, as ad SDKs (PAL) want to be told: its URL and ids. */
data class ContentSource(val contentUrl: String, val contentId: String? = null, val videoId: String? = null)

/** What the app says about the item playing (title, artwork, ...), shown by the system's media controls. */
data class MediaMetadata(val title: String? = null, val subtitle: String? = null, val artworkUrl: String? = null,
                         val extras: Map<String, String> = emptyMap())

/** What the player read from the stream: duration, whether it is live, its start on the wall clock. */
data class ContentMetadata(val durationMs: Long, val isLive: Boolean, val availabilityStartTimeMs: Long,
                           val url: String, val format: String)

/** Something the app tells the player about the stream's timeline (an ad marker, a programme boundary). */
enum class StreamTimelineEvent { PROGRAM_START, PROGRAM_END, AD_START, AD_END, BLACKOUT_START, BLACKOUT_END }

enum class SuggestedAction { NONE, PAUSE, STOP, SKIP, SEEK_TO_LIVE }

data class StreamTimelineMetadata(val values: Map<String, String>)
