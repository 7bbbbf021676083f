package nz.co.obretor.ondemand.ui.video.live

import android.os.Bundle
import android.view.ViewGroup
import com.brightcove.player.edge.VideoParser
import com.brightcove.player.view.BrightcoveVideoView
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.play.model.embedded.BrightcovePlaybackItem
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.ui.base.BaseActivity
import org.json.JSONObject

/**
 * The screen for live channel playback; BaseActivity opens it for a NavigateEvent, with the event's extras.
 * It loads the channel's player page at "key.path" and plays its live source.
 */
class LiveVideoPlayerActivity : BaseActivity(), BrightcoveVideoPlayer.Listener {
    /** While true, touches on the tiles over the player are swallowed. */
    var consumeTouchEvents = false
    var mVideoPlayer: BrightcoveVideoPlayer? = null
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoView = BrightcoveVideoView(this)
        setContentView(videoView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mVideoPlayer = BrightcoveVideoPlayer(videoView, this)
        disposables.add(ContentServiceBroker.instance.apiService.getPage(intent.getStringExtra("key.path") ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loadVideo(it) }, { Logger.e("Live page failed: $it") }))
    }

    fun loadVideo(page: Page) {
        val playback = page.embedded.values.filterIsInstance<BrightcovePlaybackItem>().firstOrNull()?.payload ?: return
        mVideoPlayer?.run {
            add(VideoParser.buildVideoFromJSON(JSONObject(playback.toString())))
            play()
        }
    }

    override fun onDestroy() {
        disposables.clear()
        mVideoPlayer?.videoView?.stopPlayback()
        mVideoPlayer = null
        super.onDestroy()
    }

    override fun trackEvent(event: AnalyticsEvent) = Unit

    override fun notifyChanged() = Unit
}
