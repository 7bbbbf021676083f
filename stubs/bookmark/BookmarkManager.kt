// Stand-in for the vstb7 SDK's bookmark manager (the SDK runtime is not here): while an asset plays, puts its
// resume point (the player's position, in seconds) to the bookmark service each time playback pauses or stops,
// and the next episode's bookmark when the app hands it over.
package bookmark

import authorizer.PlatformAuthorizer
import com.ixletor.vstb7.bookmarks.model.BookmarksPutRecord
import com.ixletor.vstb7.platform.model.PlaybackMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import media.PlayerState
import player.AdPlayer

class BookmarkManager(private val player: AdPlayer, private val settings: BookmarkSettings, val assetId: String,
                      private val seasonId: String? = null, private val episodeId: String? = null,
                      private val mode: PlaybackMode? = null, private val contentType: String? = null) {
    private val scope = CoroutineScope(Dispatchers.IO)
    private fun service() = PlatformAuthorizer.instance?.let { BookmarkServiceFactory.create(settings, it) }

    init {
        player.addStateListener { state, _, _ ->
            if (state == PlayerState.PAUSED || state == PlayerState.IDLE || state == PlayerState.ENDED) {
                val offset = player.currentTimeInWindowMs() / 1000
                scope.launch { service()?.putBookmark(assetId, offset, seasonId, episodeId, null, null, null, mode, contentType) }
            }
        }
    }

    fun bookmarkNextEpisode(next: BookmarksPutRecord) {
        scope.launch {
            service()?.putBookmark(next.contentId, next.offset, next.seasonId, next.episodeId, next.seasonNumber, next.episodeNumber,
                next.videoId, next.mode?.let { m -> PlaybackMode.values().firstOrNull { it.name.equals(m, true) } }, next.contentType)
        }
    }
}
