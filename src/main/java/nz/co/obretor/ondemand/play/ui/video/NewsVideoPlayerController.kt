package nz.co.obretor.ondemand.play.ui.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brightcove.player.edge.VideoParser
import com.brightcove.player.event.EventType
import io.reactivex.disposables.CompositeDisposable
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.play.model.embedded.BrightcovePlaybackItem
import nz.co.obretor.ondemand.play.model.page.Page
import org.json.JSONObject

/**
 * Plays a news video: loads its player page at [assetPath] (the video's page API href, as NavigateEvent
 * NEWS_VIDEO carries it) and plays the page's Brightcove playback item, titled with the news video
 * ("key.newsVideo", else the page's). NewsPlayerActivity hosts it.
 */
class NewsVideoPlayerController(args: Bundle) : BaseVideoPlayerController(args) {
    val assetPath: String? = args.getString("key.path")
    var newsVideo: NewsVideo? = args.getSerializable("key.newsVideo") as? NewsVideo
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedViewState)
        val emitter = videoPlayer!!.videoView.eventEmitter
        emitter.on(EventType.PROGRESS) { showPosition(videoPlayer?.updatePosition() ?: 0) }
        emitter.on(EventType.ERROR) { showPlaybackError(MissingVideoSourceException(it.properties["errorMessage"] as? String)) }
        disposables.add(loadPage(assetPath ?: "") { loadVideo(it) })
        return view
    }

    fun loadVideo(page: Page) {
        newsVideo = newsVideo ?: page.embedded.values.filterIsInstance<NewsVideo>().firstOrNull()
        val playback = page.embedded.values.filterIsInstance<BrightcovePlaybackItem>().firstOrNull()?.payload
        val player = videoPlayer
        if (playback == null || player == null) {
            showPlaybackError(MissingVideoSourceException())
            return
        }
        setLabel(newsVideo?.title ?: page.pageTitle, "")
        player.add(VideoParser.buildVideoFromJSON(JSONObject(playback.toString())))
        player.play()
    }

    private fun showPosition(position: Int) {
        labelView?.let { it.text = it.text.split("\n").first() + "\n" + OnDemandVideoPlayerController.format(position) }
    }

    override fun onDestroyView(view: View) {
        disposables.clear()
        super.onDestroyView(view)
    }
}
