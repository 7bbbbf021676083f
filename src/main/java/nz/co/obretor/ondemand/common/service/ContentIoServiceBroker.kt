package nz.co.obretor.ondemand.common.service

import io.reactivex.Single
import java.util.Date
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.model.embedded.PlayState
import nz.co.obretor.ondemand.common.model.embedded.PlayState.VideoState
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import schedulers.SchedulerProvider

class ContentIoServiceBroker // caches key data related to video state

(private val apiService: PlayStateService) {

    // Starts at construction time, but an empty cache still forces a request.
    private var lastLoadTime: Long = 0
    private var videoStates: MutableMap<String, VideoState?>

    init {
        this.lastLoadTime = Date().time
        this.videoStates = LinkedHashMap()
    }

    // Returns null when nothing is cached, the id cannot be extracted, or the video has no state.
    fun getDurationWatched(videoId: String): String? {
        if (this.videoStates.isEmpty()) {
            return null
        }
        var videoId = videoId
        videoId = extractVideoId(videoId) ?: return null
        val state = this.videoStates[videoId]
        return if (state != null) {
            state.durationWatched
        } else null
    }

    // Serves the cache while it is less than a minute old. Otherwise the first request is used
    // when the cache is empty or older than 24 minutes, the second one for a recent cache.
    fun loadPlayStates(): Single<MutableMap<String, VideoState?>> {
        val curr = Date().time

        val delta = curr - this.lastLoadTime
        if (!this.videoStates.isEmpty() && delta < LOAD_STATE_MINUTES * 60 * 1000) {
            // use cached data
            return Single.just(this.videoStates)
        }

        val source = if (this.videoStates.isEmpty() || delta > 1440000L)
            apiService.getSportPlayState()
        else
            apiService.getPlayStateDaysAgo()

        // On error lastLoadTime is left unchanged, so the next call requests again.
        return source
                .doOnSuccess { this.lastLoadTime = Date().time }
                // a failed request yields an empty play state
                .onErrorReturnItem(PlayState())
                .map { playState: PlayState ->
                    // keep the existing cache when no states came back, else start a new one
                    val videoStates: MutableMap<String, VideoState?> = if (playState.videos.isNullOrEmpty()) this.videoStates else LinkedHashMap()
                    // index the play states by video id, skipping blank ids
                    val videos = playState.videos
                    if (videos != null) {
                        for (videoState in videos) {
                            if (!videoState.videoId.isNullOrBlank()) {
                                // A later entry with the same id replaces an earlier one.
                                videoStates[videoState.videoId!!] = videoState
                            }
                        }
                    }
                    this.videoStates = videoStates
                    videoStates
                }
    }

    fun updateDurationWatched(videoId: String, durationWatched: String) {
        var videoId = videoId
        // Only an already loaded cache is updated. Refreshing lastLoadTime keeps it served for
        // another minute, even when the id cannot be extracted.
        if (this.videoStates.isEmpty()) {
            return
        }
        this.lastLoadTime = Date().time
        videoId = extractVideoId(videoId) ?: return
        var state: VideoState? = this.videoStates[videoId]
        // A video missing from the last load gets a new state entry.
        if (state == null) {
            state = VideoState()
            state.videoId = videoId
            this.videoStates[videoId] = state
        }
        state.durationWatched = durationWatched
    }

    companion object {

        private val LOAD_STATE_MINUTES = 1 // reload play state once it is a minute old

        /**
         * Returns the singleton instance of the client.
         */
        val instance: ContentIoServiceBroker

        init {
            // Built once, when the companion object is first used.
            instance = ContentIoServiceBroker(Retrofit.Builder()
                    .client(AppGlobals.okHttpClient)
                    .addCallAdapterFactory(
                            RxJava2CallAdapterFactory.createWithScheduler(SchedulerProvider.io()))
                    .addConverterFactory(GsonConverterFactory.create(PlayStateService.gson))
                    .baseUrl(ServiceBaseUrl.of("https://apis-public-prod.media.example")).build().create(PlayStateService::class.java))
        }

        /**
         * Ids starting with "play/" are cut to the text after the last slash, so "play/abc/123"
         * becomes "123". Other ids are returned unchanged.
         */
        fun extractVideoId(videoId: String): String? {
            var videoId = videoId
            if (videoId.startsWith("play/")) {
                var nextSlash = -1
                run {
                    var i = videoId.length - 1

                    if (i >= 0) do {
                        if (videoId[i--] == '/') {
                            nextSlash = i + 1
                            break
                        }
                    } while (i >= 0)
                }

                // A slash is always found because the id begins with "play/". A trailing slash
                // leaves nothing after it, which gives null.
                if (nextSlash >= videoId.length - 1) {
                    return null
                }
                videoId = videoId.substring(nextSlash + 1)
            }
            return videoId
        }
    }

}
