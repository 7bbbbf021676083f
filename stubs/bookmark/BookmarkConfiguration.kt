// Stand-in for the vstb7 SDK's bookmark configuration of a queue item (the SDK runtime is not here): what the
// player bookmarks an item under while it plays, handed over by the app through a TransitionCallback.
package bookmark

import com.ixletor.vstb7.bookmarks.model.BookmarksPutRecord
import com.ixletor.vstb7.platform.model.PlaybackMode

sealed class BookmarkConfiguration {
    data class AssetBookmarkConfiguration(
        val assetId: String,
        val seasonId: String? = null,
        val episodeId: String? = null,
        val musicId: String? = null,
        val seasonNumber: Int? = null,
        val episodeNumber: Int? = null,
        val mode: PlaybackMode? = null,
        val contentType: String? = null,
        val nextEpisodeBookmarkParams: BookmarksPutRecord? = null,
    ) : BookmarkConfiguration()
}

fun interface TransitionCallback {
    fun onComplete(configuration: BookmarkConfiguration?, error: Throwable?)
}
