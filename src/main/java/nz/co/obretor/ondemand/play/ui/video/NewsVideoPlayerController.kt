package nz.co.obretor.ondemand.play.ui.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.datetime.DurationParser
import app.player.NewsEventListener
import app.player.NewsEventListener2
import app.player.NewsPlayerView
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.event.EventType
import com.brightcove.player.model.CuePoint
import com.brightcove.player.model.Source
import com.brightcove.player.model.Video
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Date
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.model.embedded.BrightcovePlaybackItem
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.support.ads.openmeasurement.OpenMeasurementAdLogger
import nz.co.obretor.ondemand.ui.video.MobileVideoPlayerControllerHolder

/**
 * Plays a news video: loads its player page at [assetPath] (the video's page API href, as NavigateEvent
 * NEWS_VIDEO carries it), reads the playback of the page's playback item and hands it to its
 * [NewsVideoPlayerPresenter], whose view it is: the presenter picks the stream (and its ad and DRM
 * settings), has it played here under the news video's title ("key.newsVideo", else the page's), follows
 * the position (analytics, resume position) and shows the error of a missing page or source. The controls are those of
 * [MobileVideoPlayerControllerHolder]. The screen has no ad overlay, cast, upcoming or live/DVR views: the
 * presenter's calls for those do nothing here. NewsPlayerActivity hosts it.
 */
class NewsVideoPlayerController(args: Bundle) : BaseVideoPlayerController(args), NewsPlayerView {
    val assetPath: String? = args.getString("key.path")
    var newsVideo: NewsVideo? = args.getSerializable("key.newsVideo") as? NewsVideo
    val presenter = NewsVideoPlayerPresenter(newsVideo, false, null, FirebaseRemoteConfig.getInstance())
    var controllerHolder: MobileVideoPlayerControllerHolder? = null
    override val blockableControls get() = controllerHolder
    /** The playing ad's Open Measurement session, if any. */
    var adLogger: OpenMeasurementAdLogger? = null
    /** Takes the stream's timed metadata (an ad's duration blocks the controls: [onMetadata]). */
    val metadataListener = ExoPlayerVideoDisplayComponent.MetadataListener { onMetadata(it) }
    fun presenter() = presenter
    val brightcovePlayer get() = videoPlayer
    val holder get() = controllerHolder
    /** The ad's friendly obstructions: the controls' clickable area and seek bar. */
    val controlsView: View? get() = view?.findViewById(R.id.playerController_clickable_view)
    val seekView: View? get() = view?.findViewById(R.id.playerController_seekBar)
    /** The views that open an ad's click-through: the video, the state line, the controls and the screen. */
    val clickView1: View? get() = videoView
    val clickView2: View? get() = labelView
    val clickView3: View? get() = controlsView
    val clickView4: View? get() = view
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedViewState) as FrameLayout
        val controls = inflater.inflate(R.layout.view_player_controller, view, false)
        view.addView(controls)
        controllerHolder = MobileVideoPlayerControllerHolder(controls, videoPlayer, false, presenter.scrubListener)
        presenter.attachView(this)
        val emitter = videoPlayer!!.videoView.eventEmitter
        emitter.on(EventType.PROGRESS) { reportProgress(newsVideo?.id, videoPlayer?.updatePosition() ?: 0) }
        // The player's ad break end, ad progress, end and source go to NewsEventListener (an ad break's start goes to
        // NewsVideoEventListener's fuller code, which leaves Nielsen running through a preroll); every progress to NewsEventListener2.
        listOf(EventType.AD_BREAK_COMPLETED, null, EventType.AD_PROGRESS, EventType.COMPLETED, EventType.DID_SET_SOURCE)
            .forEachIndexed { action, type -> type?.let { emitter.on(it, NewsEventListener(this, action)) } }
        emitter.on(EventType.PROGRESS, NewsEventListener2(this))
        // The player's events (and the IMA plugin's ads manager), each to the NewsVideoEventListener of its code.
        PLAYER_EVENTS.forEachIndexed { code, type -> type?.let { emitter.on(it, NewsVideoEventListener(this, code)) } }
        videoPlayer!!.videoView.videoDisplay.setMetadataListener(metadataListener)
        emitter.on(EventType.ERROR) { presenter.reportSourceError(it.properties["errorMessage"]?.toString() ?: "") }
        disposables.add(loadPage(assetPath ?: "", PlaybackErrorHandler(presenter)) { loadVideo(it) })
        return view
    }

    /** The page's playback item names where the video's playback is read; without one the source is missing. */
    fun loadVideo(page: Page) {
        newsVideo = newsVideo ?: page.embedded.values.filterIsInstance<NewsVideo>().firstOrNull()
        presenter.newsVideo = newsVideo
        presenter.pagePath = assetPath ?: ""
        setLabel(newsVideo?.title ?: page.pageTitle, "")
        val loaded = PlaybackLoadedHandler(presenter)
        val playback = page.embedded.values.filterIsInstance<BrightcovePlaybackItem>().firstOrNull() ?: return loaded(null)
        disposables.add(ContentServiceBroker.instance.apiService.getVideoPlayback(playback.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(loaded::invoke, PlaybackErrorHandler(presenter)::invoke))
    }

    override fun loadVideo(url: String, widevineLicense: String?, drmToken: String?) {
        val player = videoPlayer ?: return
        val seconds = newsVideo?.media?.duration?.let { DurationParser.parseDuration(it) } ?: 0
        val video = Video(mapOf("id" to newsVideo?.id, "name" to newsVideo?.title, "duration" to seconds * 1000L), listOf(Source(url)), null)
        presenter.brightcoveVideo = video
        player.add(video)
        // No ad break holds the video: the presenter follows its position from the start.
        presenter.resetPlayerState()
        val resume = presenter.resumePosition()
        presenter.fromSaved = resume > 0
        if (resume > 0) player.seekTo(resume)
        player.play()
    }

    /** The screen has no views that follow the controls as they show and hide. */
    fun onControlsShown() = Unit
    fun onControlsHidden() = Unit
    fun onControlsHideStarted() = Unit

    fun onCloseClicked() = close()

    override fun onReplayClicked() {
        videoPlayer?.seekTo(0)
        videoPlayer?.play()
    }

    /** IMA's ad break is over: its hold on the player ends and the content plays on. */
    fun resumeContent() {
        presenter.adBreakActive = false
        presenter.resetPlayerState()
        videoPlayer?.resume()
    }

    /** The controls follow IMA's ad: blocked while it plays. */
    fun updatePlayerState() {
        controllerHolder?.setBlocked(presenter.adBreakActive)
        controllerHolder?.refreshControls()
    }

    override fun reportProgress(id: String?, position: Int) {
        labelView?.let { it.text = it.text.split("\n").first() + "\n" + OnDemandVideoPlayerController.format(position) }
        presenter.onPlayProgress(position, false)
    }

    override fun setLabel(name: String, label: CharSequence) {
        super.setLabel(name, label)
        controllerHolder?.setTitles(name, label)
    }

    /** The player played, paused or sought: the controls follow. */
    override fun notifyChanged() {
        controllerHolder?.refreshControls()
    }

    override fun onDestroyView(view: View) {
        presenter.saveResumePosition(videoPlayer?.updatePosition() ?: 0, false, false, true)
        presenter.releasePlayer()
        presenter.onStop()
        disposables.clear()
        controllerHolder = null
        super.onDestroyView(view)
    }

    override fun showAlert(tag: String, messageResId: Int, buttonId: Int, buttonTitleResId: Int, spannableTextResId: Int) =
        alert(tag, messageResId, buttonId to buttonTitleResId)

    override fun showAlertDialog(tag: String, messageResId: Int, buttonId: Int, buttonTitleResId: Int, secondButtonId: Int, secondButtonTitleResId: Int) =
        alert(tag, messageResId, buttonId to buttonTitleResId, secondButtonId to secondButtonTitleResId)

    override fun dismissDialog(tag: String, allowStateLoss: Boolean) {
        val dialog = (activity as? FragmentActivity)?.supportFragmentManager?.findFragmentByTag(tag) as? DialogFragment ?: return
        if (allowStateLoss) dialog.dismissAllowingStateLoss() else dialog.dismiss()
    }

    override fun showError(throwable: Throwable) = showPlaybackError(throwable)
    override fun closePlayer() = close()
    override fun onClose() = close()
    override fun pause() { videoPlayer?.pause() }
    override fun stop() { videoPlayer?.pause() }
    override fun stopPlayer() { videoPlayer?.pause() }
    override fun startPlayback() { videoPlayer?.play() }
    override fun resumePlayback() { videoPlayer?.play() }
    override fun seekPlayer(position: Int, play: Boolean) {
        videoPlayer?.seekTo(position)
        if (play) videoPlayer?.play()
    }
    override fun setPosition(position: Int) { videoPlayer?.seekTo(position) }
    override fun getCurrentPosition(): Int = videoPlayer?.updatePosition() ?: 0
    override fun getDuration(): Int? = videoPlayer?.duration
    override fun setStreamType(streamType: BrightcoveVideoPlayer.StreamType) { videoPlayer?.streamType = streamType }
    override fun setAdCuePoints(cuePoints: ArrayList<Int>) { videoPlayer?.adCuePoints = cuePoints }
    override fun showControls() { controllerHolder?.showControllerTemporarily() }
    override fun hideControls() { controllerHolder?.hideController() }
    override fun hideMediaControls() { controllerHolder?.hideController() }
    override fun refreshControls() { controllerHolder?.refreshControls() }
    override fun resetControls() { controllerHolder?.refreshControls() }
    override fun setControlsVisible(b: Boolean) { if (b) showControls() else hideControls() }
    override fun isCastAvailable(): Boolean = OnDemandApp.instance.chromecastMediator.chromecastServicesAvailable

    override fun showVideo(id: String?, position: Int, iconResId: Int, titleResId: Int, startIconResId: Int?, startTitleResId: Int?,
                           startIndex: Int, endIconResId: Int?, endTitleResId: Int?, endIndex: Int, duration: Int?) = Unit
    override fun showMessage(title: String, message: String?) = Unit
    override fun onPlaybackEnded() = Unit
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
    override fun hideLoading() = Unit
    override fun hideProgress() = Unit
    override fun showProgress() = Unit
    override fun showSettings() = Unit
    override fun setTrackEnabled(setting: String, active: Boolean) = Unit
    override fun resetPlayer() = Unit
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
    override fun setClassification(classification: String) = Unit
    override fun onReady() = Unit
    override fun onVideoLoaded(video: Video) = Unit
    override fun setProgress(progress: Int) = Unit
    override fun onSeekComplete() = Unit
    override fun setMetadata(key: String, label: String, value: String) = Unit
    override fun onHide() = Unit
    override fun setDate(date: Date) = Unit
    override fun onShow() = Unit
    override fun setLabels(primaryLabel: String, secondaryLabel: String) = Unit
    override fun onVideoEnd() = Unit
    override fun setVolume(volume: Int) = Unit
    override fun showLoading() = Unit
    override fun setTitle(title: String) = Unit
    override fun setSubtitle(subtitle: String) = Unit
    override fun setDescription(description: String) = Unit
    override fun onBufferingComplete() = Unit
    override fun setGenre(genre: String) = Unit
    override fun onPlaybackStarted() = Unit
    override fun onPlaybackPaused() = Unit
    override fun onConnectionLost() = Unit
    override fun onError() = Unit
    override fun setRating(rating: String) = Unit
    override fun onCastStarted() = Unit
    override fun onCastEnded() = Unit
    override fun setCountdown(seconds: Int) = Unit
    override fun onCuePoint(cuePoint: CuePoint) = Unit
    override fun setAutoplay(autoplay: Boolean) = Unit
    override fun onComplete() = Unit
    override fun onRefresh() = Unit
    override fun onStopped() = Unit
    override fun clearVideo() = Unit
    override fun clearAdState() = Unit
    override fun setAdTagUrl(adTagUrl: String) { videoPlayer?.adTagUrl = adTagUrl }
    override fun preparePlayback() = Unit
    override fun showVideoView() = Unit
    override fun showStillImage(uri: String) = Unit
    override fun hideErrors() = Unit
    override fun showSourceError(errorCode: String) = Unit
    override fun hideProgressBar() = Unit
    override fun setLive(live: Boolean) = Unit
    override fun showLiveMode() = Unit
    override fun showDvrMode() = Unit
    override fun setDvrDisabled(disabled: Boolean) = Unit
    override fun showUpcoming(headline: String, upcoming: String?) = Unit
    override fun showCoverageStart(start: Date?) = Unit
    override fun markComplete() = Unit
    override fun showCompleted() = Unit
    override fun onPlaybackComplete() = Unit
    override fun showCastPlayback() = Unit
    override fun startCastPlayback() = Unit
    override fun showAdOverlay() = Unit
    override fun hideAdOverlay() = Unit
    override fun hideAdControls() = Unit
    override fun refreshAdOverlay() = Unit
    override fun resetAdCountdown() = Unit
    override fun setAdMessage(message: String) = Unit
    override fun setAdTappedMessage(message: String) = Unit
    override fun setAdPosition(position: Int) = Unit
    override fun setAdProgress(progress: Int) = Unit
    override fun setAdCountdown(countdown: String) = Unit
    override fun setAdTappedCountdown(countdown: String) = Unit
    override fun setAdCountdownUnit(unit: String) = Unit
    override fun stopAdPlayback() = Unit
    override fun releaseAdsLoader() = Unit

    companion object {
        /**
         * The event each code of [NewsVideoEventListener] handles (null: none the player names, or, for code 18, ERROR,
         * left to the error handler of [onCreateView], which shows the missing source at once where code 18 would retry
         * a DRM error or report the error 5 s later with no dialog).
         */
        val PLAYER_EVENTS = listOf(
            EventType.PROGRESS, EventType.AD_ERROR, "adsManagerLoaded", EventType.READY_TO_PLAY, EventType.DID_SET_VIDEO,
            EventType.PLAY, EventType.DID_PLAY, EventType.SEEK_TO, EventType.DID_PAUSE, EventType.DID_SEEK_TO,
            EventType.WILL_CHANGE_VIDEO, null, EventType.COMPLETED, EventType.CAPTIONS_LANGUAGES, EventType.TOGGLE_CLOSED_CAPTIONS,
            EventType.BUFFERING_STARTED, EventType.BUFFERING_COMPLETED, EventType.BUFFERED_UPDATE, null, EventType.WILL_RESUME_CONTENT,
            null, EventType.AD_STARTED, EventType.DID_STOP, EventType.CHANGE_ORIENTATION, EventType.AD_BREAK_STARTED,
            EventType.AD_BREAK_COMPLETED, EventType.AD_STARTED, EventType.AD_COMPLETED, EventType.VIDEO_DURATION_CHANGED
        )
    }
}
