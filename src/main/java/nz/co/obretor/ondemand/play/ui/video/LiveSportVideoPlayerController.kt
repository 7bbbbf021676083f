package nz.co.obretor.ondemand.play.ui.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.player.ControllerHandler
import app.player.LiveSportEventListener2
import app.player.LiveSportPlayerView
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.event.EventType
import com.brightcove.player.model.CuePoint
import com.brightcove.player.model.Video
import com.google.ads.interactivemedia.v3.api.AdsManager
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import java.util.Date
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.ads.openmeasurement.OpenMeasurementAdLogger
import nz.co.obretor.ondemand.ui.video.MobileVideoPlayerControllerHolder

/**
 * Plays a live sport event: reads the event's player page at [assetPath] (its page API href, as NavigateEvent
 * SPORT_VIDEO carries it, with the event as "key.sportVideo") and hands it to its [LiveSportVideoPlayerPresenter],
 * whose view it is: it plays the live video the presenter builds, from the live edge, under the player controls
 * ([MobileVideoPlayerControllerHolder]: play/pause and 15 s skips over the stream's window), shows the event's
 * classification as its warning (a tap dismisses it) and the playback error dialog when the page or its
 * source can't be had. LiveSportPlayerActivity hosts it. The screen has no ad, cast, countdown or settings
 * views: the presenter's calls for those do nothing here.
 */
class LiveSportVideoPlayerController(args: Bundle) : BaseVideoPlayerController(args), LiveSportPlayerView {
    val assetPath: String? = args.getString("key.path")
    val presenter = LiveSportVideoPlayerPresenter(OnDemandApp.instance)
    var holder: MobileVideoPlayerControllerHolder? = null
    override val blockableControls get() = holder
    /** The playing ad's Open Measurement session, if any. */
    var adLogger: OpenMeasurementAdLogger? = null
    /** Takes the live stream's timed metadata (an ad's duration blocks the controls: [onMetadata]). */
    var metadataListener: ExoPlayerVideoDisplayComponent.MetadataListener? = ExoPlayerVideoDisplayComponent.MetadataListener { onMetadata(it) }
    /** The layout changed while the controls were shown: it is updated once they hide. */
    var isLayoutUpdatePending = false
    /** IMA's ads manager: its break waits to play. */
    override var adsManager: AdsManager? = null
        set(value) {
            field = value
            presenter.adBreakPending = value != null
        }
    private val controllerHandler = ControllerHandler(this)
    private val disposables = CompositeDisposable()

    init {
        presenter.sportsVideo = args.getSerializable("key.sportVideo") as? SportsVideo
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedViewState) as FrameLayout
        val controls = inflater.inflate(R.layout.view_player_controller, view, false)
        view.addView(controls)
        holder = MobileVideoPlayerControllerHolder(controls, videoPlayer, false, presenter.scrubListener)
        addWarning(view)
        val emitter = videoPlayer!!.videoView.eventEmitter
        // Progress, the end, play (with the video's cue points), an ad error and IMA's ads manager go to app.player.LiveSportEventListener.
        listOf(EventType.PROGRESS, EventType.COMPLETED, EventType.DID_PLAY, EventType.AD_ERROR, "adsManagerLoaded")
            .forEachIndexed { action, type -> emitter.on(type, app.player.LiveSportEventListener(this, action)) }
        emitter.on(EventType.DID_PLAY) { onPlaybackStarted() }
        emitter.on(EventType.ERROR) { showPlaybackError(MissingVideoSourceException(it.properties["errorMessage"] as? String)) }
        // The player's events, each to the listener of its code; every progress also to LiveSportEventListener2.
        PLAYER_EVENTS.forEachIndexed { code, type -> type?.let { emitter.on(it, LiveSportEventListener(this, code)) } }
        emitter.on(EventType.PROGRESS, LiveSportEventListener2(this))
        presenter.attachView(this)
        return view
    }

    /** Reads the event's page again; the presenter plays it. */
    fun reload() {
        disposables.add(loadPage(assetPath ?: "") { presenter.loadVideo(it) })
    }

    override fun onDestroyView(view: View) {
        presenter.reset()
        presenter.onStop()
        presenter.view = null
        disposables.clear()
        controllerHandler.removeCallbacksAndMessages(null)
        holder = null
        super.onDestroyView(view)
    }

    override fun setLabel(name: String, label: CharSequence) {
        super.setLabel(name, label)
        holder?.setTitles(name, label)
    }

    /** The player played, paused or sought: the controls follow. */
    override fun notifyChanged() {
        holder?.refreshControls()
    }

    fun setControlsShown(shown: Boolean) {
        if (shown) holder?.showControllerTemporarily() else holder?.hideController()
    }

    fun onCloseClicked() = close()

    /** Plays the event again from the live edge. */
    fun onReplayClicked() {
        presenter.video?.let { playVideo(it) }
    }

    /** The player's size or orientation changed: the screen lays out again, or once the controls hide. */
    fun updateLayout() {
        isLayoutUpdatePending = false
        view?.requestLayout()
    }

    /** The screen has no end-card "learn more" controls. */
    fun toggleEndLearnControls(shown: Boolean) = Unit

    /** An ad failed to play: the player plays no ad any more. */
    fun clearPlayer() {
        videoPlayer?.isAdPlaying = false
    }

    fun resumeContent() = resumePlayback()

    fun updatePlayerState() = notifyChanged()

    /** The screen has no ad overlay or ad controls. */
    fun hideAdOverlay() = Unit
    fun hideAdControls() = Unit

    fun startPlayback() {
        videoPlayer?.play()
    }

    fun playVideo(video: Video) {
        videoPlayer?.add(video)
        videoPlayer?.play()
    }

    override fun onVideoLoaded(video: Video) {
        videoPlayer?.add(video)
        holder?.refreshControls()
    }

    override fun setStreamType(streamType: BrightcoveVideoPlayer.StreamType) {
        videoPlayer?.streamType = streamType
    }

    override fun onPlaybackStarted() {
        hideLoading()
        presenter.showCertificationWarning()
        controllerHandler.sendEmptyMessage(ControllerHandler.SHOW_CONTROLLER)
    }

    override fun setProgress(progress: Int) {
        labelView?.let { it.text = it.text.split("\n").take(2).joinToString("\n") + "\n" + OnDemandVideoPlayerController.format(progress) }
    }

    /** The classification warning over the player, as the presenter shows it once playback starts. */
    override fun showMessage(title: String, message: String?) = showWarning(title, message)

    override fun setClassification(classification: String) {
        warningContainer?.text = classification
    }

    /** Waits for the player: the state line shows it until playback starts. */
    override fun stop() = showLoading()

    override fun showLoading() {
        labelView?.let { if (!it.text.endsWith(LOADING)) it.text = "${it.text}\n$LOADING" }
    }

    override fun hideLoading() {
        labelView?.let { it.text = it.text.removeSuffix("\n$LOADING") }
    }

    override fun showAlert(tag: String, messageResId: Int, buttonId: Int, buttonTitleResId: Int, spannableTextResId: Int) =
        alert(tag, messageResId, buttonId to buttonTitleResId)

    override fun pause() { videoPlayer?.pause() }
    override fun resumePlayback() { videoPlayer?.play() }
    override fun setPosition(position: Int) { videoPlayer?.seekTo(position) }
    override fun getCurrentPosition(): Int = videoPlayer?.updatePosition() ?: 0
    override fun getDuration(): Int? = videoPlayer?.duration
    override fun setAdCuePoints(cuePoints: ArrayList<Int>) { videoPlayer?.adCuePoints = cuePoints }
    override fun showControls() = setControlsShown(true)
    override fun hideControls() = setControlsShown(false)
    override fun setControlsVisible(b: Boolean) = setControlsShown(b)
    override fun onVideoEnd() = onPlaybackEnded()
    override fun onPlaybackEnded() { holder?.refreshControls() }
    override fun onError() = showPlaybackError(MissingVideoSourceException())
    override fun onClose() = close()
    override fun resetPlayer() { videoPlayer?.pause() }
    override fun isCastAvailable(): Boolean = OnDemandApp.instance.chromecastMediator.chromecastServicesAvailable

    override fun showVideo(id: String?, position: Int, iconResId: Int, titleResId: Int, startIconResId: Int?, startTitleResId: Int?,
                           startIndex: Int, endIconResId: Int?, endTitleResId: Int?, endIndex: Int, duration: Int?) = Unit
    override fun reportProgress(id: String?, position: Int) = Unit
    override fun onPlayStarted() = Unit
    override fun onBuffering() = Unit
    override fun showCastButton() = Unit
    override fun showReplay() = Unit
    override fun showSubtitles() = Unit
    override fun hideSubtitles() = Unit
    override fun onAnalyticsBundles(bundles: List<AnalyticsBundle>) = Unit
    override fun showNextEpisode() = Unit
    override fun showEndCard() = Unit
    override fun setMuted(muted: Boolean) = Unit
    override fun showAds() = Unit
    override fun hideProgress() = Unit
    override fun showProgress() = Unit
    override fun showSettings() = Unit
    override fun setTrackEnabled(setting: String, active: Boolean) = Unit
    override fun onAnalyticsBundlesLoaded(pends: List<AnalyticsBundle>) = Unit
    override fun setSkipState(skipIndex: Int, visible: Boolean) = Unit
    override fun onSeek() = Unit
    override fun dismissSettings() = Unit
    override fun setSource(source: String) = Unit
    override fun setImageUrl(imageUrl: String) = Unit
    override fun onAdStart() = Unit
    override fun onStart() = Unit
    override fun onAdEnd() = Unit
    override fun onAdSkipped() = Unit
    override fun onReady() = Unit
    override fun onSeekComplete() = Unit
    override fun setMetadata(key: String, label: String, value: String) = Unit
    override fun onHide() = Unit
    override fun setDate(date: Date) = Unit
    override fun onShow() = Unit
    override fun setLabels(primaryLabel: String, secondaryLabel: String) = Unit
    override fun setVolume(volume: Int) = Unit
    override fun setTitle(title: String) = Unit
    override fun setSubtitle(subtitle: String) = Unit
    override fun setDescription(description: String) = Unit
    override fun onBufferingComplete() = Unit
    override fun setGenre(genre: String) = Unit
    override fun onPlaybackPaused() = Unit
    override fun onConnectionLost() = Unit
    override fun setRating(rating: String) = Unit
    override fun onCastStarted() = Unit
    override fun onCastEnded() = Unit
    override fun setCountdown(seconds: Int) = Unit
    override fun onCuePoint(cuePoint: CuePoint) = Unit
    override fun setAutoplay(autoplay: Boolean) = Unit
    override fun onComplete() = Unit
    override fun onRefresh() = Unit
    override fun onStopped() = Unit

    companion object {
        /**
         * The Brightcove event each code of [LiveSportEventListener] handles (null: none the stand-in player knows);
         * the last one is its other code.
         */
        val PLAYER_EVENTS = listOf(
            EventType.PROGRESS, EventType.READY_TO_PLAY, EventType.DID_SET_VIDEO, EventType.PLAY, EventType.DID_PLAY,
            EventType.SEEK_TO, EventType.DID_PAUSE, EventType.DID_SEEK_TO, EventType.WILL_CHANGE_VIDEO, null,
            EventType.COMPLETED, EventType.CAPTIONS_LANGUAGES, EventType.TOGGLE_CLOSED_CAPTIONS, EventType.BUFFERING_STARTED,
            EventType.BUFFERING_COMPLETED, EventType.BUFFERED_UPDATE, EventType.ERROR, EventType.VIDEO_SIZE_KNOWN, null,
            EventType.AD_STARTED, EventType.DID_STOP, EventType.CHANGE_ORIENTATION, EventType.AD_BREAK_STARTED,
            EventType.AD_BREAK_COMPLETED, EventType.AD_STARTED, EventType.AD_COMPLETED, EventType.VIDEO_DURATION_CHANGED, null,
            EventType.WILL_RESUME_CONTENT, EventType.WILL_INTERRUPT_CONTENT
        )

        private const val LOADING = "Loading…"
    }
}
