/*
 * Runs one on-demand player screen as the view of its presenter. onCreateView stacks the controls
 * and the post-play panel over the player, builds the controls holder, attaches the presenter,
 * wires the player's events and starts loading the page. loadVideo then either hands an episode
 * layout to the presenter or parses the page's Brightcove playback payload and plays it through
 * loadPlayback. The fields showVideo, holder and postPlay are filled along that path, and the
 * callbacks read them through null checks. onDestroyView saves the position, stops the presenter,
 * and clears the subscriptions and the cast hand-off in one place.
 */
package nz.co.obretor.ondemand.play.ui.video

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.player.PresenterCallbacks
import com.brightcove.player.edge.VideoParser
import com.brightcove.player.event.EventType
import com.brightcove.player.model.CuePoint
import com.brightcove.player.model.Video
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.npaw.youbora.lib6.plugin.Options
import com.npaw.youbora.lib6.plugin.Plugin
import io.reactivex.disposables.CompositeDisposable
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.service.PreferencesHelper
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.model.YouboraAnalyticsConfig
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.page.layout.ShowEpisodeLayout
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.EpisodeRow
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import nz.co.obretor.ondemand.support.ads.openmeasurement.OpenMeasurementAdLogger
import nz.co.obretor.ondemand.support.bccplayer.TVNZSeekBar
import nz.co.obretor.ondemand.ui.video.MobileVideoPlayerControllerHolder
import nz.co.obretor.ondemand.ui.video.plugins.PostPlayPlugin
import nz.co.obretor.ondemand.ui.video.plugins.PostPlayState
import ui.callbacks.PostPlayClickListener
import org.json.JSONObject

/**
 * Plays an on-demand episode: loads the player page at [assetPath] and hands it to its
 * [OnDemandVideoPlayerPresenter], which names the episode, resumes where the profile left off (unless
 * under a minute is left) and saves the position as it plays (every five minutes) and when the
 * player closes. This controller is the presenter's view: it plays what the presenter loads, with the
 * controls of [MobileVideoPlayerControllerHolder] (play/pause, ±15 s skips and double taps, seek bar with
 * the ad breaks marked, the cast button, hiding after 4 s). An episode whose page names the next one (an [EpisodeRow] in the layout's
 * player overlay slot) ends in post-play ([PostPlayPlugin]): the next episode, counted down, then played here.
 * Once it plays, the episode's certification (with its warning) shows over the player until tapped.
 * The screen has no ad overlay, still image or settings views: the presenter's calls for those do nothing here.
 */
class OnDemandVideoPlayerController(args: Bundle) : BaseVideoPlayerController(args), PresenterCallbacks,
    BrightcoveVideoPlayer.FullscreenHandler {
    /**
     * Read from the "key.path" argument and given to the presenter when the controller is built.
     * When it is null, an empty path is passed to loadPage.
     */
    val assetPath: String? = args.getString("key.path")
    /**
     * Set by loadVideo to the first ShowVideo among the page's embedded values, and null until
     * then. Progress reports, the end-of-playback save and the cast title all read it; with no id,
     * onPlaybackEnded saves nothing.
     */
    var showVideo: ShowVideo? = null
    /**
     * Built together with the controller, so it exists before any view does. It only gets this
     * controller as its view at attachView in onCreateView.
     */
    val presenter = OnDemandVideoPlayerPresenter(
        OnDemandApp.instance, OnDemandApp.instance.chromecastMediator, assetPath, true, null,
        FirebaseCrashlytics.getInstance(), FirebaseRemoteConfig.getInstance()
    )
    /**
     * Exists only between onCreateView and onDestroyView. Every control call goes through
     * holder?., so presenter calls made while there is no view do nothing.
     */
    var holder: MobileVideoPlayerControllerHolder? = null
    /**
     * Set only when the page's overlay slot names a next episode that resolves to a ShowVideo.
     * Otherwise it stays null and showNextEpisode returns at once.
     */
    var postPlay: PostPlayPlugin? = null
    /** The playing ad's Open Measurement session, if any. */
    var openMeasurementLogger: OpenMeasurementAdLogger? = null
    /**
     * Holds the page load and the post-play subscriptions. onDestroyView uses clear() rather than
     * dispose(), so the container can still be used if the view is created again.
     */
    private val disposables = CompositeDisposable()

    /**
     * Order matters here. The controls are added before the post-play panel, and the holder is
     * built before presenter.attachView, so control calls the presenter makes from then on have a
     * holder to reach.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // The base view must be a FrameLayout, or this cast throws a ClassCastException.
        val view = super.onCreateView(inflater, container, savedViewState) as FrameLayout
        // Inflated without attaching, so that it takes layout params from the frame, then added on
        // the next line.
        val controls = inflater.inflate(R.layout.view_player_controller, view, false)
        view.addView(controls)
        // Added last, so the post-play panel draws above the controls. It stays hidden until
        // showNextEpisode makes it visible.
        view.addView(inflater.inflate(R.layout.view_post_play, view, false))
        // Relies on super.onCreateView having created the player; if it has not, this throws.
        videoPlayer!!.fullscreenHandler = this
        holder = MobileVideoPlayerControllerHolder(controls, videoPlayer, false, presenter.scrubListener)
        addWarning(view)
        presenter.attachView(this)
        val emitter = videoPlayer!!.videoView.eventEmitter
        emitter.on(EventType.DID_PLAY) { onPlaybackStarted() }
        // Each progress event updates the label and informs the presenter. Without a player the
        // position is taken as 0.
        emitter.on(EventType.PROGRESS) { reportProgress(showVideo?.id, videoPlayer?.updatePosition() ?: 0) }
        emitter.on(EventType.COMPLETED) { onPlaybackEnded() }
        // The error text comes from the event's "errorMessage" property. If that is missing or is
        // not a String, the exception carries null.
        emitter.on(EventType.ERROR) { showPlaybackError(MissingVideoSourceException(it.properties["errorMessage"] as? String)) }
        // The player's ad and playback events, each to the listener of its code.
        PLAYER_EVENTS.forEachIndexed { code, type -> emitter.on(type, OnDemandVideoEventListener(this, code)) }
        // The load's disposable is kept so that onDestroyView can stop a page that is still
        // loading.
        disposables.add(loadPage(assetPath ?: "") { loadVideo(it) })
        return view
    }

    fun loadVideo(page: Page) {
        // Null when the page embeds no ShowVideo. The title then falls back to the page title.
        showVideo = page.embedded.values.filterIsInstance<ShowVideo>().firstOrNull()
        val layout = page.layout
        // An episode's player page names its video player; the presenter plays it.
        val player = (layout as? ShowEpisodeLayout)?.video
        // There are two paths. An episode layout with a player goes to the presenter and returns;
        // any other page falls back to the Brightcove playback item below.
        if (layout != null && player != null) {
            presenter.loadVideo(layout, player, page)
            // Takes the first EpisodeRow in the overlay slot and resolves its href through
            // MediaDataService. Any result that is not a ShowVideo means there is no post-play.
            val next = layout.playerOverlaySlot?.modules?.filterIsInstance<EpisodeRow>()?.firstOrNull()
            (next?.href?.let { MediaDataService.shared.getMediaItem(it) } as? ShowVideo)?.let { episode ->
                val plugin = PostPlayPlugin(videoPlayer!!.videoView.eventEmitter, episode, next.timeoutSeconds)
                // The plugin listens on the same event emitter as this controller.
                postPlay = plugin
                // DISPLAYING shows the panel and GO_BACK closes the screen; other states need
                // nothing here.
                disposables.add(plugin.stateSubject.subscribe { if (it == PostPlayState.DISPLAYING) showNextEpisode() else if (it == PostPlayState.GO_BACK) close() })
                // Each tick of the countdown rewrites the panel's count.
                disposables.add(plugin.countdown.subscribe { setCountdown(it) })
            }
            // Setting the label and calling loadPlayback are done only for pages without an
            // episode layout.
            return
        }
        // A page with neither an episode layout nor a playback payload shows a source error.
        val playback = page.findBrightcovePlaybackItem()?.payload
        if (playback == null) {
            showPlaybackError(MissingVideoSourceException())
            return
        }
        // The name is the video's title when there is one; the label line is always the page
        // title.
        setLabel(showVideo?.title ?: page.pageTitle, page.pageTitle)
        // The payload is rebuilt from its string form, so that string must be valid JSON.
        loadPlayback(JSONObject(playback.toString()))
    }

    /**
     * Does nothing while there is no player. The video is parsed before any player state changes.
     */
    override fun loadPlayback(playback: JSONObject) {
        val player = videoPlayer ?: return
        val video = VideoParser.buildVideoFromJSON(playback)
        // Fills the player's adCuePoints from the video. The markers below read them, and the !!
        // there depends on this call.
        player.setAdCuePointsOf(video)
        // The ad breaks show as markers on the seek bar.
        view?.findViewById<TVNZSeekBar>(R.id.playerController_seekBar)?.apply {
            setMarkerColor(Color.YELLOW)
            // Sizes are given in dp and turned into pixels. For example, at density 2.0 a marker
            // is 6 px wide and 24 px high.
            setMarkerWidth(3 * resources.displayMetrics.density)
            setMarkerHeight(12 * resources.displayMetrics.density)
            // Clearing first stops a second load from stacking its markers on the old ones.
            clearMarkers()
            player.adCuePoints!!.forEach { addMarker(it) }
        }
        player.add(video)
        // The presenter sees the video before the resume position is worked out, and that position
        // is read on the next line.
        presenter.onVideoLoaded(video)
        val resume = presenter.calculateResumePosition()
        // The player seeks only for a positive resume position; otherwise it starts from the
        // beginning.
        if (resume > 0) player.seekTo(resume)
        player.play()
        holder?.refreshControls()
        // A cast session that starts now takes the episode over where it plays; it pauses here.
        OnDemandApp.instance.chromecastMediator.nowPlaying = {
            player.pause()
            OnDemandApp.instance.chromecastMediator.mediaRequest(showVideo?.title ?: "", video.sources.first().url,
                player.updatePosition().toLong(), video.durationLong)
        }
    }

    /**
     * Keeps the first two label lines and puts the position as the third. For example,
     * "Title\nShow\n0:10" at 75000 ms becomes "Title\nShow\n1:15". Only a known video id reaches
     * the presenter.
     */
    override fun reportProgress(id: String?, position: Int) {
        labelView?.let { it.text = it.text.split("\n").take(2).joinToString("\n") + "\n" + format(position) }
        if (id != null) presenter.onPlaybackProgress(position, false)
    }

    /**
     * On completion the full duration is saved as the position for this video id. Nothing is saved
     * without a showVideo.
     */
    override fun onPlaybackEnded() {
        val id = showVideo?.id ?: return
        PreferencesHelper.saveVideoPosition(videoPlayer?.duration ?: 0, id, false, false)
    }

    /**
     * The titles go to the base label and to the controls.
     */
    override fun setLabel(name: String, label: CharSequence) {
        super.setLabel(name, label)
        holder?.setTitles(name, label)
    }

    /** The player fills this screen (the controls show its titles and cast button). */
    override fun isFullscreen() = true

    /** The player played, paused or sought: the controls follow. */
    override fun notifyChanged() {
        holder?.refreshControls()
    }

    /**
     * The position is saved first, while the player can still report it, and only then is the
     * presenter stopped.
     */
    override fun onDestroyView(view: View) {
        presenter.saveResumePosition(videoPlayer?.updatePosition() ?: 0, false, false, true)
        presenter.onStop()
        // A count left running would open the next episode from a closed player.
        postPlay?.cancelCountdown()
        // Stops a page that is still loading, as well as the post-play state and countdown
        // streams.
        disposables.clear()
        // Clearing the holder makes later presenter calls to the controls do nothing.
        holder = null
        // The hand-off lambda holds this player; clearing it stops a later cast session from
        // pausing or reading a closed player.
        OnDemandApp.instance.chromecastMediator.nowPlaying = null
        super.onDestroyView(view)
    }

    /**
     * Shown as an alert with a single button; the spannable text id is not passed on.
     */
    override fun showAlert(tag: String, messageResId: Int, buttonId: Int, buttonTitleResId: Int, spannableTextResId: Int) =
        alert(tag, messageResId, buttonId to buttonTitleResId)

    override fun showAlertDialog(tag: String, messageResId: Int, buttonId: Int, buttonTitleResId: Int, secondButtonId: Int, secondButtonTitleResId: Int) =
        alert(tag, messageResId, buttonId to buttonTitleResId, secondButtonId to secondButtonTitleResId)

    /**
     * pause, stop and stopPlayback all pause, which keeps the video and its position so that play
     * carries on from the same point.
     */
    override fun pause() { videoPlayer?.pause() }
    override fun stop() { videoPlayer?.pause() }
    override fun stopPlayback() { videoPlayer?.pause() }
    override fun startPlayback() { videoPlayer?.play() }
    override fun resumePlayback() { videoPlayer?.play() }
    /**
     * Adds the video to the player and starts playing it.
     */
    override fun playVideo(video: Video) { videoPlayer?.add(video); videoPlayer?.play() }
    /**
     * The player resumes after the seek only when resume is true.
     */
    override fun seekTo(position: Int, resume: Boolean) {
        videoPlayer?.seekTo(position)
        if (resume) videoPlayer?.play()
    }
    override fun setPosition(position: Int) { videoPlayer?.seekTo(position) }
    /**
     * Reports 0 when there is no player.
     */
    override fun getCurrentPosition(): Int = videoPlayer?.updatePosition() ?: 0
    override fun getDuration(): Int? = videoPlayer?.duration
    override fun setAdCuePoints(cuePoints: ArrayList<Int>) { videoPlayer?.adCuePoints = cuePoints }
    override fun showControls() { holder?.showControllerTemporarily() }
    override fun hideControls() { holder?.hideController() }
    override fun refreshControls() { holder?.refreshControls() }
    override fun resetControls() { holder?.refreshControls() }
    /**
     * Showing the controls shows them only for a while, through the holder; hiding them is
     * immediate.
     */
    override fun setControlsVisible(b: Boolean) { if (b) showControls() else hideControls() }
    /**
     * Every source error becomes a MissingVideoSourceException, carrying the error code when there
     * is one.
     */
    override fun onSourceError(errorCode: String) = showPlaybackError(MissingVideoSourceException(errorCode))
    override fun onError() = showPlaybackError(MissingVideoSourceException())
    override fun onClose() = close()
    override fun isCastAvailable(): Boolean = OnDemandApp.instance.chromecastMediator.chromecastServicesAvailable

    override fun showVideo(id: String?, position: Int, iconResId: Int, titleResId: Int, startIconResId: Int?, startTitleResId: Int?,
                           startIndex: Int, endIconResId: Int?, endTitleResId: Int?, endIndex: Int, duration: Int?) = Unit
    /**
     * The presenter's messages show as the base warning view.
     */
    override fun showMessage(title: String, message: String?) = showWarning(title, message)
    override fun onPlayStarted() = Unit
    override fun onBuffering() = Unit
    override fun showCastButton() = Unit
    override fun showReplay() = Unit
    override fun showSubtitles() = Unit
    override fun hideSubtitles() = Unit
    override fun onAnalyticsBundles(bundles: List<AnalyticsBundle>) = Unit
    /** Post-play: the next episode and its count, with play now, stop and back. */
    override fun showNextEpisode() {
        // Needs both a post-play plugin and the panel in the view; without either, nothing is
        // shown.
        val plugin = postPlay ?: return
        val panel = view?.findViewById<View>(R.id.postPlay_container) ?: return
        // The player controls are hidden so they do not cover the panel.
        hideControls()
        panel.visibility = View.VISIBLE
        // Uses the next episode's primary label when it has one, and its title otherwise.
        panel.findViewById<TextView>(R.id.postPlay_nextTitle).text =
            panel.context.getString(R.string.post_play_up_next, plugin.nextEpisode.primaryLabel() ?: plugin.nextEpisode.title)
        // Shows the starting count before the first tick arrives.
        setCountdown(plugin.countdownSeconds)
        // The buttons pass codes to the listener in this order: play now 0, back 1, stop 2.
        panel.findViewById<View>(R.id.postPlay_playNow).setOnClickListener(PostPlayClickListener(plugin, 0))
        panel.findViewById<View>(R.id.postPlay_back).setOnClickListener(PostPlayClickListener(plugin, 1))
        panel.findViewById<View>(R.id.postPlay_stop).setOnClickListener(PostPlayClickListener(plugin, 2))
    }
    override fun showEndCard() = Unit
    override fun setMuted(enable: Boolean) = Unit
    override fun showAds() = Unit
    override fun hideLoading() = Unit
    /** The title and state line (with the position) is this screen's progress. */
    override fun hideProgress() { labelView?.visibility = View.GONE }
    override fun showProgress() { labelView?.visibility = View.VISIBLE }
    override fun showSettings() = Unit
    override fun setTrackEnabled(setting: String, active: Boolean) = Unit
    override fun resetPlayer() = Unit
    /** The page's Youbora configuration gives the player its Youbora plugin, which reports the source it plays. */
    override fun onAnalyticsBundlesLoaded(pends: List<AnalyticsBundle>) {
        // Uses the first Youbora configuration in the list; without one, no plugin is set.
        val config = pends.filterIsInstance<YouboraAnalyticsConfig>().firstOrNull() ?: return
        videoPlayer?.youboraPlugin = Plugin(Options().apply {
            accountCode = config.accountCode
            contentTitle = config.videoTitle
            // Reads the player's source when the bundles load. It is null if no source has been
            // set by then.
            contentResource = videoPlayer?.source?.url
        })
    }
    override fun setSkipState(skipIndex: Int, visible: Boolean) = Unit
    override fun onSeek() = Unit
    override fun dismissSettings() = Unit
    override fun setImageUrl(imageUrl: String) = Unit
    override fun onAdStart() = Unit
    override fun onAdEnd() = Unit
    override fun onAdSkipped() = Unit
    override fun setClassification(classification: String) = Unit
    override fun onVideoLoaded(video: Video) = Unit
    override fun setProgress(progress: Int) = Unit
    override fun onSeekComplete() = Unit
    override fun showNextVideo(video: Video, slot: Slot) = Unit
    override fun setVolume(volume: Int) = Unit
    override fun onOpen() = Unit
    override fun showLoading() = Unit
    override fun setTitle(title: String) = Unit
    override fun setSubtitle(subtitle: String) = Unit
    override fun setDescription(description: String) = Unit
    override fun onBufferingComplete() = Unit
    override fun setAnalyticsData(data: JSONObject) = Unit
    override fun setGenre(genre: String) = Unit
    override fun onResume() = Unit
    /**
     * Runs on each DID_PLAY event the emitter delivers.
     */
    override fun onPlaybackStarted() { presenter.showCertificationWarning() }
    override fun onPlaybackPaused() = Unit
    override fun onConnectionLost() = Unit
    override fun setRating(rating: String) = Unit
    override fun onCastStarted() = Unit
    override fun onCastEnded() = Unit
    /**
     * Formats the seconds into the countdown string. With no view, nothing happens.
     */
    override fun setCountdown(seconds: Int) {
        view?.findViewById<TextView>(R.id.postPlay_countdown)?.text = view?.context?.getString(R.string.post_play_countdown, seconds)
    }
    override fun onCuePoint(cuePoint: CuePoint) = Unit
    override fun onComplete() = Unit
    override fun setTags(tags: String) = Unit
    override fun onStopped() = Unit
    override fun onBufferingStarted() = Unit
    /** In picture-in-picture the small window shows the video alone (the presenter hid the controls). */
    override fun enterPipMode() = hideProgress()
    /**
     * Brings back the label and shows the controls for a while.
     */
    override fun exitPipMode() { showProgress(); showControls() }
    override fun stopAdPlayback() = Unit
    override fun openLivePlayer(assetPath: String?) = Unit
    override fun enableSsai() = Unit
    override fun hideOverlay() = Unit
    override fun showPlayer() = Unit
    override fun showStillImage(uri: String) = Unit
    override fun showPlayIcon() = Unit
    override fun setCountdownMessage(message: String) = Unit
    override fun setCountdownTapMessage(message: String) = Unit
    override fun setCountdownPrefix(prefix: String) = Unit
    override fun setSecondsSuffix(suffix: String) = Unit
    override fun setSecondsLabel(label: String) = Unit
    override fun onAdCountdownStarted() = Unit
    override fun showAdCountdown() = Unit
    override fun showAdOverlay() = Unit
    override fun hideAdOverlay() = Unit
    override fun showAdBadge(position: Int, animate: Boolean) = Unit
    override fun updateAdMarkers() = Unit
    override fun onAdBufferingStarted() = Unit
    override fun onAdBufferingEnded() = Unit
    override fun onNielsenStop() = Unit
    override fun onVideoChanged() = Unit
    /**
     * Plays the player's current video again through playVideo, which adds it and plays it. With
     * no current video, nothing happens.
     */
    override fun restartForDrmError() {
        videoPlayer?.videoView?.currentVideo?.let { playVideo(it) }
    }

    companion object {
        /** The Brightcove event each code of [OnDemandVideoEventListener] handles; the last one is its other code. */
        val PLAYER_EVENTS = listOf(
            EventType.AD_BREAK_STARTED, EventType.READY_TO_PLAY, EventType.AD_STARTED, EventType.PROGRESS, EventType.DID_STOP,
            EventType.ERROR, EventType.AD_PAUSED, EventType.AD_RESUMED, EventType.WILL_INTERRUPT_CONTENT, EventType.CHANGE_ORIENTATION,
            EventType.VIDEO_DURATION_CHANGED, EventType.WILL_RESUME_CONTENT, EventType.AD_BREAK_COMPLETED, EventType.AD_STARTED,
            EventType.AD_COMPLETED, EventType.PLAY, EventType.WILL_CHANGE_VIDEO, EventType.BUFFERING_STARTED, EventType.BUFFERING_COMPLETED,
            EventType.BUFFERED_UPDATE, EventType.CAPTIONS_LANGUAGES, EventType.DID_SEEK_TO, EventType.SEEK_TO,
            EventType.TOGGLE_CLOSED_CAPTIONS, EventType.COMPLETED, EventType.DID_PLAY, EventType.AD_ERROR, EventType.DID_SET_SOURCE,
            EventType.VIDEO_SIZE_KNOWN, EventType.DID_SET_VIDEO
        )

        /**
         * Minutes are not capped and seconds always take two digits. For example, 75000 gives
         * "1:15" and 3725000 gives "62:05".
         */
        fun format(ms: Int): String = "%d:%02d".format(ms / 60000, ms / 1000 % 60)
    }
}
