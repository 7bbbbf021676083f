package nz.co.obretor.ondemand.play.ui.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brightcove.player.edge.VideoParser
import com.brightcove.player.event.EventType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.service.PreferencesHelper
import nz.co.obretor.ondemand.play.model.embedded.BrightcovePlaybackItem
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.play.model.page.Page
import org.json.JSONObject

/**
 * Plays an on-demand episode: loads the player page at [assetPath] (the episode, its playback item),
 * resumes at the position the profile last saved unless under a minute is left, and reports the position
 * as it plays, saving it at the start, every five minutes and when the player closes.
 */
class OnDemandVideoPlayerController(args: Bundle) : BaseVideoPlayerController(args) {
    val assetPath: String? = args.getString("key.path")
    var showVideo: ShowVideo? = null
    var lastSavedAt = 0L
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedViewState)
        val emitter = videoPlayer!!.videoView.eventEmitter
        emitter.on(EventType.PROGRESS) { reportProgress(showVideo?.id, videoPlayer?.updatePosition() ?: 0) }
        emitter.on(EventType.COMPLETED) { onPlaybackEnded() }
        emitter.on(EventType.ERROR) { showPlaybackError(MissingVideoSourceException(it.properties["errorMessage"] as? String)) }
        // Player pages are read fresh: they carry the profile's resume position. News and sport videos
        // come with their page's API href, as ContentServiceBroker.getPage takes them.
        val path = assetPath ?: ""
        val api = ContentServiceBroker.instance.apiService
        disposables.add((if (path.contains("/api/")) api.getPageByHref(path) else api.getPage(path))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loadVideo(it) }, { showPlaybackError(MissingVideoSourceException(it.message)) }))
        return view
    }

    fun loadVideo(page: Page) {
        showVideo = page.embedded.values.filterIsInstance<ShowVideo>().firstOrNull()
        val playback = page.embedded.values.filterIsInstance<BrightcovePlaybackItem>().firstOrNull()?.payload
        if (playback == null) {
            showPlaybackError(MissingVideoSourceException())
            return
        }
        setLabel(showVideo?.title ?: page.pageTitle, page.pageTitle)
        loadPlayback(JSONObject(playback.toString()))
    }

    fun loadPlayback(playback: JSONObject) {
        val player = videoPlayer ?: return
        val video = VideoParser.buildVideoFromJSON(playback)
        player.adCuePoints = video.cuePoints.filter { it.type == "AD" }.map { it.position }
        // No ad break has played yet, so none is skipped on the way.
        player.adCuePointEnabled = player.adCuePoints!!.map { false }
        player.add(video)
        val resume = calculateResumePosition(video.durationLong)
        if (resume > 0) player.seekTo(resume)
        player.play()
        // A cast session that starts now takes the episode over where it plays; it pauses here.
        OnDemandApp.instance.chromecastMediator.nowPlaying = {
            player.pause()
            OnDemandApp.instance.chromecastMediator.mediaRequest(showVideo?.title ?: "", video.sources.first().url,
                player.updatePosition().toLong(), video.durationLong)
        }
    }

    /** The saved position (ms); 0 when the episode is complete, never started, or under a minute is left. */
    fun calculateResumePosition(duration: Long): Int {
        val preferences = showVideo?.preferences ?: return 0
        if (preferences.watchedToEnd) return 0
        val position = preferences.lastPositionInSeconds * 1000
        return if (duration - position < 60 * 1000) 0 else position
    }

    fun reportProgress(id: String?, position: Int) {
        labelView?.let { it.text = it.text.split("\n").take(2).joinToString("\n") + "\n" + format(position) }
        if (id == null || position <= 2000) return
        val now = android.os.SystemClock.uptimeMillis()
        if (lastSavedAt == 0L || now - lastSavedAt >= SAVE_INTERVAL_MS) {
            lastSavedAt = now
            PreferencesHelper.saveVideoPosition(position, id, false, true)
        }
    }

    fun onPlaybackEnded() {
        val id = showVideo?.id ?: return
        PreferencesHelper.saveVideoPosition(videoPlayer?.duration ?: 0, id, false, false)
    }

    override fun onDestroyView(view: View) {
        val id = showVideo?.id
        val position = videoPlayer?.updatePosition() ?: 0
        if (id != null && position > 2000) PreferencesHelper.saveVideoPosition(position, id, false, true)
        disposables.clear()
        OnDemandApp.instance.chromecastMediator.nowPlaying = null
        super.onDestroyView(view)
    }

    companion object {
        const val SAVE_INTERVAL_MS = 5 * 60 * 1000L

        fun format(ms: Int): String = "%d:%02d".format(ms / 60000, ms / 1000 % 60)
    }
}
