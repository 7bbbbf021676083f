package com.ixletor

import android.util.Log
import authorizer.PlatformAuthorizer
import bookmark.BookmarkService
import bookmark.BookmarkServiceFactory
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.ixletor.playback.ZenmetorSessionFactory
import converters.BookmarkConfig
import converters.toBookmarkConfig
import converters.toBookmarkParams
import converters.toErrorMap
import converters.toSortBy
import converters.toSortOrder
import converters.toWritableArray
import converters.toWritableMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import results.Result
import java.util.Locale

/**
 * React Native bridge to BookmarkService. initializeBookmarkService must resolve before any other
 * method is called; until then every call rejects without starting any work.
 */
class QPNxgBookmarkServiceModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private var bookmarkService: BookmarkService? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and the calls that follow.
     * Dispatchers.Default keeps the service calls off the bridge thread.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    override fun getName(): String {
        return MODULE_NAME
    }

    @ReactMethod
    fun initializeBookmarkService(config: ReadableMap, promise: Promise) {
        Log.i(MODULE_NAME, "initializeBookmarkService")

        try {
            // PlatformAuthorizer.instance must be set up before this call; if it is null, the
            // throw is caught below and the promise rejects.
            val platformAuthorizer: PlatformAuthorizer = PlatformAuthorizer.instance
                    ?: throw IllegalArgumentException("PlatformAuthorizer not configured yet")

            // If conversion or creation throws, the assignment is skipped and bookmarkService
            // keeps its previous value, which may still be null.
            val bookmarkConfig: BookmarkConfig = config.toBookmarkConfig()
            // Calling this again replaces the service. Calls already launched keep the instance
            // they captured.
            bookmarkService = BookmarkServiceFactory.create(bookmarkConfig.bookmarkSettings, platformAuthorizer)
            promise.resolve(null)
        } catch (e: RuntimeException) {
            // Every RuntimeException from the steps above, including a config conversion failure,
            // rejects with this same message.
            promise.reject(IllegalStateException("PlatformAuthorizer not configure yet"))
        }
    }

    /**
     * We do not recommend using this API directly. Use BookmarkManager to manage the
     * bookmarks.
     *
     * Updates the viewing progress (bookmark) of a content item.
     *
     * @param contentID     is the ID of the content to be used
     * @param offset        is the offset of the bookmark
     * @param seasonId      is the season ID of the watched bookmark.
     * @param episodeId     is the episode ID of the watched bookmark.
     * @param videoId       is the video ID of the watched bookmark.
     * @param mode          is the content mode.
     * @param seasonNumber  is Season number of the watched bookmark.
     * @param episodeNumber is Episode number of the watched bookmark.
     * @param contentType   is the content type of the content item.
     * @param promise       is either resolved with null or rejected with an error map.
     */
    @ReactMethod
    fun putBookmark(
            contentID: String,
            offset: Double,
            seasonId: String? = null,
            episodeId: String? = null,
            videoId: String? = null,
            mode: String? = null,
            seasonNumber: Int? = null,
            episodeNumber: Int? = null,
            contentType: String? = null,
            promise: Promise
    ) {
        Log.v(MODULE_NAME, "putBookmark")
        Log.w(MODULE_NAME, "We do no recommend using this API directly. Use BookmarkManager to manage the bookmarks.")

        // The local copy lets the nullable var be smart-cast. It also pins the service seen at
        // call time for the coroutine, even if initializeBookmarkService runs again meanwhile.
        val bookmarkService = this.bookmarkService
        if (bookmarkService != null) {
            // Locale.ROOT keeps the case mapping independent of the device language, so "live"
            // always becomes "LIVE".
            val modeStr = mode?.uppercase(Locale.ROOT)
            // A null mode is passed to the service as null; only a given mode is mapped.
            val contentModeSafe = if (modeStr != null) ZenmetorSessionFactory.toMode(modeStr) else null
            coroutineScope.launch {
                Log.v(MODULE_NAME, "launched - bookmarkService")
                // The arguments follow the service signature, not the bridge order: the numbers
                // come before videoId, then mode and contentType.
                val result = bookmarkService.putBookmark(
                        contentID,
                        offset.toLong(),
                        seasonId,
                        episodeId,
                        seasonNumber,
                        episodeNumber,
                        videoId,
                        contentModeSafe,
                        contentType
                )
                // Both branches settle the promise exactly once, so the JavaScript caller always
                // gets an answer when the service returns a Result.
                when (result) {
                    is Result.Success -> {
                        val value = result.value
                        Log.v(MODULE_NAME, "success_result = $value")

                        promise.resolve(null)
                    }
                    is Result.Failure -> {
                        val error = result.error
                        Log.v(MODULE_NAME, "failure_result = $error")

                        // Every service failure uses the code "-1". The details travel in the
                        // error map from toErrorMap.
                        promise.reject("-1", error.toErrorMap())
                    }
                }
            }
        } else {
            // This rejection is synchronous, so no coroutine is launched when the service is
            // missing.
            promise.reject(IllegalStateException("BookmarkService is not configured"))
        }
    }


    /**
     * We do not recommend using this API directly. Use BookmarkManager to manage the
     * bookmarks.
     *
     * Deletes the viewing progress (bookmark) for the given content. If successful, it does not return any data.
     * To bookmark the watching progress of content, use the [BookmarkService.putBookmark] method.
     *
     * @param contentID is the ID of the content  to be used
     * @param episodeId if provided is the ID of the episode used to delete the bookmark.
     * @param videoId   if provided is the video id of a specific episode in a series.
     * @param mode      if provided is the content mode.
     * @param promise   is either resolved null or rejected with an error map.
     */
    @ReactMethod
    fun deleteBookmark(contentID: String, episodeId: String? = null, videoId: String? = null, mode: String? = null, promise: Promise) {
        Log.v(MODULE_NAME, "deleteBookmark")
        Log.w(MODULE_NAME, "We do no recommend using this API directly. Use BookmarkManager to manage the bookmarks.")

        val bookmarkService = this.bookmarkService
        if (bookmarkService != null) {
            val modeStr = mode?.uppercase(Locale.ROOT)
            val contentModeSafe = if (modeStr != null) ZenmetorSessionFactory.toMode(modeStr) else null
            coroutineScope.launch {
                Log.v(MODULE_NAME, "launched - bookmarkService")
                // delete takes mode before videoId, which is the reverse of this method's
                // parameter order.
                val result = bookmarkService.delete(contentID, episodeId, contentModeSafe, videoId)
                when (result) {
                    is Result.Success -> {
                        val value = result.value
                        Log.v(MODULE_NAME, "success_result = $value")

                        promise.resolve(null)
                    }
                    is Result.Failure -> {
                        val error = result.error
                        Log.v(MODULE_NAME, "failure_result = $error")

                        promise.reject("-1", error.toErrorMap())
                    }
                }
            }
        } else {
            promise.reject(IllegalStateException("BookmarkService is not configured"))
        }
    }

    /**
     * Returns the viewing progress (bookmark) for the given content.
     *
     * @param contentID is the ID of the content to be used
     * @param promise   is either resolved with the bookmark record as a map or rejected with an error map.
     */
    @ReactMethod
    fun getBookmark(contentID: String, promise: Promise) {
        Log.v(MODULE_NAME, "getBookmark")

        val bookmarkService = this.bookmarkService
        if (bookmarkService != null) {
            coroutineScope.launch {
                Log.v(MODULE_NAME, "launched - bookmarkService")
                val result = bookmarkService.getBookmark(contentID)
                when (result) {
                    is Result.Success -> {
                        val value = result.value
                        Log.v(MODULE_NAME, "success_result = $value")
                        // The single record is converted with toWritableMap before it crosses the
                        // bridge.
                        promise.resolve(value.toWritableMap())
                    }
                    is Result.Failure -> {
                        val error = result.error
                        Log.v(MODULE_NAME, "failure_result = $error")

                        promise.reject("-1", error.toErrorMap())
                    }
                }
            }
        } else {
            promise.reject(IllegalStateException("BookmarkService is not configured"))
        }
    }

    /**
     * Resolves with the bookmark count of the subscriber.
     */
    @ReactMethod
    fun getBookmarkCount(promise: Promise) {
        Log.v(MODULE_NAME, "getBookmark")

        val bookmarkService = this.bookmarkService
        if (bookmarkService != null) {
            coroutineScope.launch {
                Log.v(MODULE_NAME, "launched - bookmarkService")
                val result = bookmarkService.getBookmarkCount()
                when (result) {
                    is Result.Success -> {
                        val value = result.value
                        Log.v(MODULE_NAME, "success_result = $value")

                        // The count is resolved as it is, without conversion.
                        promise.resolve(value)
                    }
                    is Result.Failure -> {
                        val error = result.error
                        Log.v(MODULE_NAME, "failure_result = $error")

                        promise.reject("-1", error.toErrorMap())
                    }
                }
            }
        } else {
            promise.reject(IllegalStateException("BookmarkService is not configured"))
        }
    }

    /**
     * Returns all the viewing progress (bookmark) of the subscriber.
     *
     * @param bookmarkParamsMap paging and sorting parameters of the request.
     * @param promise is resolved with the bookmarks or rejected with an error map.
     *
     * @see [BookmarkService.getBookmarks]
     */
    @ReactMethod
    fun getBookmarks(bookmarkParamsMap: ReadableMap?, promise: Promise) {
        Log.v(MODULE_NAME, "getBookmarks")

        val bookmarkService = this.bookmarkService
        if (bookmarkService != null) {
            // toBookmarkParams accepts a null map. It runs on the calling thread before launch, so
            // a conversion exception is thrown here rather than inside the coroutine.
            val bookmarkParamsSafe = bookmarkParamsMap.toBookmarkParams()
            coroutineScope.launch {
                Log.v(MODULE_NAME, "launched - bookmarkService")
                // sortBy and sortOrder are converted inside the coroutine, so an exception from
                // toSortBy or toSortOrder occurs there and skips both promise branches.
                val result = bookmarkService.getBookmarks(bookmarkParamsSafe.page, bookmarkParamsSafe.pageSize,
                        bookmarkParamsSafe.sortBy.toSortBy(),
                        bookmarkParamsSafe.sortOrder.toSortOrder())
                when (result) {
                    is Result.Success -> {
                        val value = result.value
                        Log.v(MODULE_NAME, "success_result = $value")

                        // The list is converted with toWritableArray because plain lists cannot be
                        // resolved across the bridge.
                        promise.resolve(value.toWritableArray())
                    }
                    is Result.Failure -> {
                        val error = result.error
                        Log.v(MODULE_NAME, "failure_result = $error")

                        promise.reject("-1", error.toErrorMap())
                    }
                }
            }
        } else {
            promise.reject(IllegalStateException("BookmarkService is not configured"))
        }
    }

    /**
     * Returns all the viewing progress (bookmark) for the given series.
     */
    @ReactMethod
    fun getSeriesBookmarks(seriesIdentifier: String, bookmarkParamsMap: ReadableMap?, promise: Promise) {
        Log.v(MODULE_NAME, "getSeriesBookmarks")

        val bookmarkService = this.bookmarkService
        if (bookmarkService != null) {
            // Paging and sorting are handled the same way as in getBookmarks; only the series
            // identifier is added.
            val bookmarkParamsSafe = bookmarkParamsMap.toBookmarkParams()
            coroutineScope.launch {
                Log.v(MODULE_NAME, "launched - bookmarkService.getSeriesBookmarks")
                val result = bookmarkService.getSeriesBookmarks(seriesIdentifier, bookmarkParamsSafe.page, bookmarkParamsSafe.pageSize,
                        bookmarkParamsSafe.sortBy.toSortBy(),
                        bookmarkParamsSafe.sortOrder.toSortOrder())
                when (result) {
                    is Result.Success -> {
                        val value = result.value
                        Log.v(MODULE_NAME, "success_result = $value")

                        promise.resolve(value.toWritableArray())
                    }
                    is Result.Failure -> {
                        val error = result.error
                        Log.v(MODULE_NAME, "failure_result = $error")

                        promise.reject("-1", error.toErrorMap())
                    }
                }
            }
        } else {
            promise.reject(IllegalStateException("BookmarkService is not configured"))
        }
    }

    /**
     * Returns all the viewing progress (bookmark) of the subscriber for the given playlist.
     */
    @ReactMethod
    fun getPlaylistBookmarks(playlistIdentifier: String, bookmarkParamsMap: ReadableMap?, promise: Promise) {
        Log.v(MODULE_NAME, "getPlaylistBookmarks")

        val bookmarkService = this.bookmarkService
        if (bookmarkService != null) {
            // Paging and sorting are handled the same way as in getBookmarks; only the playlist
            // identifier is added.
            val bookmarkParamsSafe = bookmarkParamsMap.toBookmarkParams()
            coroutineScope.launch {
                Log.v(MODULE_NAME, "launched - bookmarkService.getPlaylistBookmarks")
                val result = bookmarkService.getPlaylistBookmarks(playlistIdentifier, bookmarkParamsSafe.page, bookmarkParamsSafe.pageSize,
                        bookmarkParamsSafe.sortBy.toSortBy(),
                        bookmarkParamsSafe.sortOrder.toSortOrder())
                when (result) {
                    is Result.Success -> {
                        val value = result.value
                        Log.v(MODULE_NAME, "success_result = $value")

                        promise.resolve(value.toWritableArray())
                    }
                    is Result.Failure -> {
                        val error = result.error
                        Log.v(MODULE_NAME, "failure_result = $error")

                        promise.reject("-1", error.toErrorMap())
                    }
                }
            }
        } else {
            promise.reject(IllegalStateException("BookmarkService is not configured"))
        }
    }

    companion object {
        /**
         * This name is both the module name seen from JavaScript and the log tag, so renaming it
         * changes the JavaScript lookup too.
         */
        private const val MODULE_NAME = "QPNxgBookmarkService"
    }
}
