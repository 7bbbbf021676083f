/*
 * Plays an episode's video inside the on-demand player screen and reports its progress to the
 * activity through shared view models. onCreateView builds the video view and its controller, and
 * onViewCreated then wires the player's events and the page stream to them. Both view models are
 * scoped to the activity, so the fragment and the activity share one state and one page. Once
 * onDestroyView clears the controller, each later call to it does nothing.
 */
package nz.co.obretor.ondemand.ui.video.ondemand

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.brightcove.player.edge.VideoParser
import com.brightcove.player.event.EventType
import com.brightcove.player.view.BrightcoveVideoView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.events.FullscreenEvent
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.page.layout.ShowEpisodeLayout
import nz.co.obretor.ondemand.viewmodel.EpisodeViewModel
import nz.co.obretor.ondemand.viewmodel.PlayerStateViewModel
import nz.co.obretor.ondemand.viewmodel.PlayerStateViewModel.PlayerUIState
import org.json.JSONObject

/**
 * The player of [VideoPlayerActivity]: a Brightcove video view, played through [BrightcoveVideoPlayer], for the
 * episode page that the activity's [EpisodeViewModel] loads (its Brightcove playback item; a live episode is left
 * to the live player). It reports loading, playing and the video's end to the activity's [PlayerStateViewModel],
 * and asks the activity for fullscreen with a [FullscreenEvent].
 */
class VideoPlayerFragment : Fragment(), BrightcoveVideoPlayer.Listener {

    /** How the player shows; the activity keeps [fullscreen] in step with the screen. */
    class PlayerOptions {
        @JvmField
        var fullscreen = false
    }

    val playerOptions = PlayerOptions()

    var playbackController: BrightcoveVideoPlayer? = null
        private set

    val videoView: BrightcoveVideoView?
        get() = playbackController?.videoView

    /**
     * The view is built in code, not inflated, and the controller is made with it, so videoView is
     * non-null from here until onDestroyView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = BrightcoveVideoView(inflater.context)
        playbackController = BrightcoveVideoPlayer(view, this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val state = ViewModelProvider(requireActivity()).get(PlayerStateViewModel::class.java).state
        // The !! relies on onCreateView having just set playbackController.
        val emitter = videoView!!.eventEmitter
        emitter.on(EventType.DID_PLAY) { state.value = PlayerUIState.PLAYING }
        emitter.on(EventType.COMPLETED) { state.value = PlayerUIState.VIDEO_END }
        // Observed with viewLifecycleOwner, so a recreated view gets the current page again and
        // loads it again.
        ViewModelProvider(requireActivity()).get(EpisodeViewModel::class.java).content.observe(viewLifecycleOwner) { page ->
            if (page != null) load(page, state)
        }
    }

    private fun load(page: Page, state: MutableLiveData<PlayerUIState>) {
        val video = (page.layout as? ShowEpisodeLayout)?.video?.embeddedVideo as? ShowVideo
        val playback = page.findBrightcovePlaybackItem()?.payload
        // A live episode, or a page with no Brightcove playback item, returns before LOADING is
        // set, so the state stays as it was. For example, isLive true with a payload present adds
        // nothing.
        if (video?.isLive == true || playback == null) return
        state.value = PlayerUIState.LOADING
        // The payload is turned into a string and parsed again as a JSONObject, the form that
        // Brightcove's parser takes.
        playbackController?.add(VideoParser.buildVideoFromJSON(JSONObject(playback.toString())))
        play()
    }

    fun play() {
        playbackController?.play()
    }

    fun enterFullscreen() = OnDemandApp.postEvent(FullscreenEvent(true))

    fun exitFullscreen() = OnDemandApp.postEvent(FullscreenEvent(false))

    override fun onDestroyView() {
        // Playback stops while the view is still reachable; once the controller is cleared,
        // videoView reads null.
        videoView?.stopPlayback()
        playbackController = null
        super.onDestroyView()
    }

    /**
     * This player reports no analytics events and ignores change notices.
     */
    override fun trackEvent(event: AnalyticsEvent) = Unit

    override fun notifyChanged() = Unit

    companion object {
        @JvmStatic
        fun newInstance() = VideoPlayerFragment()
    }
}
