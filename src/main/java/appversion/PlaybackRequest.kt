package appversion

/**
 * A request to play the content at [contentLink] (an app path or a video href).
 */
class PlaybackRequest(
    val contentLink: String?,
    val isMyData: Boolean,
    val isPartialContent: Boolean,
    val isLive: Boolean = false,
    val cancelActivity: Boolean = false
)
