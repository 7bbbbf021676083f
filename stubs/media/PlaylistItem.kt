// Stand-in for the vstb7 SDK's playlist item (the SDK runtime is not here): one entry of a player's queue,
// its stream and what the app says about it.
package media

class PlaylistItem(
    val contentUrl: String,
    val mediaType: MediaType2 = MediaType2.DASH,
    val id: String = contentUrl,
    val metadata: Map<String, String> = emptyMap(),
    val startPositionMs: Long = 0,
) {
    override fun toString() = "PlaylistItem(id=$id, url=$contentUrl)"
}
