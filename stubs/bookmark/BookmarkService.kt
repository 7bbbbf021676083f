// Stand-in for the vstb7 SDK's bookmark service (the SDK runtime is not here): the signed-in user's resume
// points, kept by the platform stand-in (PlatformBackend) under the access token that the PlatformAuthorizer holds.
package bookmark

import authorizer.PlatformAuthorizer
import com.ixletor.vstb7.bookmarks.model.BookmarksRecord
import com.ixletor.vstb7.platform.model.PlaybackMode
import errors.Error
import platform.PlatformBackend
import results.Result

data class BookmarkSettings(val endpointUrl: String, val maxPageSize: Int = 100)

enum class SortBy { TIMESTAMP, CONTENT_ID }
enum class SortOrder { ASC, DESC }

class BookmarkService internal constructor(val settings: BookmarkSettings, private val authorizer: PlatformAuthorizer) {

    private inline fun <T> withToken(token: Result<String, Error>, block: (String) -> Result<T, Error>): Result<T, Error> =
        when (token) {
            is Result.Success -> block(token.value)
            is Result.Failure -> token
        }

    suspend fun putBookmark(
        contentId: String, offset: Long, seasonId: String?, episodeId: String?, seasonNumber: Int?, episodeNumber: Int?,
        videoId: String?, mode: PlaybackMode?, contentType: String?,
    ): Result<Unit, Error> = withToken(authorizer.accessToken()) {
        PlatformBackend.putBookmark(it, BookmarksRecord(contentId, offset, -1L, seasonId, episodeId, videoId,
            mode?.name?.lowercase(), seasonNumber, episodeNumber, contentType))
    }

    suspend fun delete(contentId: String, episodeId: String?, mode: PlaybackMode?, videoId: String?): Result<Unit, Error> =
        withToken(authorizer.accessToken()) { PlatformBackend.deleteBookmark(it, contentId, episodeId, videoId) }

    suspend fun getBookmark(contentId: String): Result<BookmarksRecord, Error> = withToken(authorizer.accessToken()) { token ->
        when (val all = PlatformBackend.bookmarks(token)) {
            is Result.Success -> all.value.firstOrNull { it.contentId == contentId }?.let { Result.Success(it) }
                ?: Result.Failure(errors.createError(404, "no bookmark for $contentId"))
            is Result.Failure -> all
        }
    }

    suspend fun getBookmarkCount(): Result<Int, Error> = withToken(authorizer.accessToken()) { token ->
        when (val all = PlatformBackend.bookmarks(token)) {
            is Result.Success -> Result.Success(all.value.size)
            is Result.Failure -> all
        }
    }

    suspend fun getBookmarks(page: Int, pageSize: Int, sortBy: SortBy, sortOrder: SortOrder) =
        query(page, pageSize, sortBy, sortOrder) { true }

    suspend fun getSeriesBookmarks(seriesId: String, page: Int, pageSize: Int, sortBy: SortBy, sortOrder: SortOrder) =
        query(page, pageSize, sortBy, sortOrder) { it.contentId == seriesId || it.seasonId == seriesId }

    suspend fun getPlaylistBookmarks(playlistId: String, page: Int, pageSize: Int, sortBy: SortBy, sortOrder: SortOrder) =
        query(page, pageSize, sortBy, sortOrder) { r -> r.playlistBookmarks.orEmpty().any { it.playlistId == playlistId } }

    private suspend fun query(page: Int, pageSize: Int, sortBy: SortBy, sortOrder: SortOrder, keep: (BookmarksRecord) -> Boolean):
        Result<List<BookmarksRecord>, Error> = withToken(authorizer.accessToken()) { token ->
        when (val all = PlatformBackend.bookmarks(token)) {
            is Result.Success -> {
                val sorted = all.value.filter(keep).let { list ->
                    if (sortBy == SortBy.TIMESTAMP) list.sortedBy { it.timestamp } else list.sortedBy { it.contentId }
                }.let { if (sortOrder == SortOrder.DESC) it.reversed() else it }
                val size = pageSize.coerceIn(1, settings.maxPageSize)
                Result.Success(sorted.drop((page.coerceAtLeast(1) - 1) * size).take(size))
            }
            is Result.Failure -> all
        }
    }
}

object BookmarkServiceFactory {
    fun create(settings: BookmarkSettings, authorizer: PlatformAuthorizer) = BookmarkService(settings, authorizer)
}
