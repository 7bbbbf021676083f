/*
 * Builds the live-episode screen on top of the base player view. It stacks a loading spinner, a
 * full-size overlay holding the ad countdown and ad progress bar, and the live controls, then
 * binds the presenter and the player's events. The page load ends in loadVideo, which checks for a
 * live stream URL before the presenter takes over. From then on the presenter drives the player
 * back through the view callbacks here, such as loadStream, the seek methods and the countdown
 * setters, while progress events flow from the player through reportProgress into the presenter
 * and the label. The views built in onCreateView are nulled in onDestroyView, and the callbacks
 * reach them through null-safe calls, which then do nothing.
 */
package nz.co.obretor.ondemand.play.ui.video

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.player.LiveEpisodeClickListener
import app.player.LiveEpisodeEventListener
import app.player.LiveEpisodePlayerView
import com.brightcove.player.event.EventType
import com.brightcove.player.model.Source
import com.brightcove.player.model.Video
import com.google.ads.interactivemedia.v3.api.player.AdProgressProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.disposables.CompositeDisposable
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.page.layout.ShowEpisodeLayout
import nz.co.obretor.ondemand.ui.video.MobileVideoPlayerControllerHolder

/**
 * Plays a live episode: loads its player page at [assetPath] and hands it to its
 * [LiveEpisodeVideoPlayerPresenter], whose view this controller is. The presenter has the episode's live
 * stream played at the live edge, keeps the position (DVR: behind the edge within the stream's window) and
 * reports it; the controls of [MobileVideoPlayerControllerHolder] (play/pause, 15 s skips, the seek bar over
 * the window and "Go live") play on the player. An overlay over the player carries the retry countdown.
 * LiveEpisodePlayerActivity hosts it.
 */
class LiveEpisodeVideoPlayerController(args: Bundle) : BaseVideoPlayerController(args), LiveEpisodePlayerView,
    BrightcoveVideoPlayer.FullscreenHandler {
    /**
     * Null when the bundle has no "key.path"; the page load then uses an empty path.
     */
    val assetPath: String? = args.getString("key.path")
    /**
     * Created with the controller, not with its view, so it lives across view rebuilds; it is
     * attached in onCreateView and stopped in onDestroyView.
     */
    val presenter = LiveEpisodeVideoPlayerPresenter(
        OnDemandApp.instance, assetPath, false, null, FirebaseCrashlytics.getInstance(), FirebaseRemoteConfig.getInstance()
    )
    /**
     * Built in onCreateView and cleared in onDestroyView; the null-safe calls on it do nothing
     * while there is no view.
     */
    var holder: MobileVideoPlayerControllerHolder? = null
    /**
     * The first ShowVideo of the loaded page, or null until a page loads or when it has none; its
     * id and title go into the stream's Video, and its id goes into progress reports.
     */
    var showVideo: ShowVideo? = null
    private var overlay: View? = null
    private var countdownView: TextView? = null
    /** What a tap on the overlay clicks: the countdown. */
    var clickTarget: View? = null
    /**
     * What a tap on the countdown swaps its text to; showAdCountdown rebuilds it whenever a
     * countdown piece changes.
     */
    private var tappedCountdownText: String? = null
    /**
     * The one centred spinner behind both showLoading and showProgress, so either hide call hides
     * it for both.
     */
    private var progressBar: ProgressBar? = null
    /** How far the ad under the countdown has played. */
    private var adProgressBar: ProgressBar? = null
    /**
     * The pieces showAdCountdown joins; each setter replaces one piece and redraws both texts.
     */
    private var adPlayingPrefix = ""
    private var adPlayingCountdown = ""
    private var adPlayingPostfix = ""
    private var adTappedPrefix = ""
    private var adTappedCountdown = ""
    /** Where the playing ad is: the ads manager's progress. */
    val adProgressProvider: AdProgressProvider?
        get() = adsManager
    /**
     * Set only by the first DID_PLAY, so the pending seek runs once per controller, and later
     * plays after a pause or seek don't repeat it.
     */
    private var started = false
    /**
     * Holds the page load; cleared in onDestroyView so a load finishing after the view is gone
     * doesn't reach loadVideo.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // The base view must be a FrameLayout, or the cast throws; the spinner, the overlay and
        // the controls are then stacked over the player in that order.
        val view = super.onCreateView(inflater, container, savedViewState) as FrameLayout
        val context = view.context
        progressBar = ProgressBar(context).apply { isIndeterminate = true }
        view.addView(progressBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val countdown = TextView(context).apply {
            setTextColor(Color.WHITE); textSize = 20f; gravity = Gravity.CENTER; visibility = View.GONE
            // A tap on the countdown shows its tapped text.
            setOnClickListener { tappedCountdownText?.let { text = it } }
        }
        overlay = FrameLayout(context).apply {
            setBackgroundColor(0xCC000000.toInt())
            visibility = View.GONE
            addView(countdown, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            // Its maximum is 100, so setAdProgressPercent can set the percent directly as the
            // progress.
            adProgressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
            addView(adProgressBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
            setOnClickListener(LiveEpisodeClickListener(this@LiveEpisodeVideoPlayerController, 2))
        }
        // The overlay's tap target and the text that the countdown setters write are the same
        // TextView.
        clickTarget = countdown
        countdownView = countdown
        view.addView(overlay, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val controls = inflater.inflate(R.layout.view_live_player_controller, view, false)
        view.addView(controls)
        // Starts as LIVE; setDvrEnabled and prepareForPlayback change the type later. The base
        // view must have created videoPlayer by now, or these lines throw.
        videoPlayer!!.streamType = BrightcoveVideoPlayer.StreamType.LIVE
        videoPlayer!!.fullscreenHandler = this
        holder = MobileVideoPlayerControllerHolder(controls, videoPlayer, false, presenter.scrubListener)
        // "Go live" goes through the presenter: its pending seek to the live edge.
        controls.findViewById<View>(R.id.playerController_forwardToLiveButton)?.setOnClickListener(LiveEpisodeClickListener(this, 1))
        // Attached only after the holder and the overlay exist, so the presenter's first calls
        // find them.
        presenter.attachView(this)
        val emitter = videoPlayer!!.videoView.eventEmitter
        // The player's events, each to the listener of its code (the source set starts the stream); every progress
        // also to LiveEpisodeEventListener (a lost connection).
        PLAYER_EVENTS.forEachIndexed { code, type -> type?.let { emitter.on(it, LiveEpisodePlayerEventListener(this, code)) } }
        emitter.on(EventType.PROGRESS, LiveEpisodeEventListener(this))
        // The first play goes where the presenter's pending seek says (posted: the play starts within
        // onLoadStart, which disables the controls after it).
        emitter.on(EventType.DID_PLAY) {
            if (!started) {
                started = true
                presenter.handler.post { presenter.applyPendingSeek() }
            }
        }
        // A third PROGRESS listener, after code 0 and LiveEpisodeEventListener; it reports the
        // player's current position, or 0 when the player is gone.
        emitter.on(EventType.PROGRESS) { reportProgress(showVideo?.id, videoPlayer?.updatePosition() ?: 0) }
        // Started last, once every listener is registered, so the events of the video the page
        // leads to reach them.
        disposables.add(loadPage(assetPath ?: "") { loadVideo(it) })
        return view
    }

    fun loadVideo(page: Page) {
        // Only the ShowVideo values of the embedded map count; with several, the first one the map
        // yields is used.
        showVideo = page.embedded.values.filterIsInstance<ShowVideo>().firstOrNull()
        val episode = showVideo
        // A page without a ShowVideo, or without a live stream URL, ends in the playback error,
        // and the presenter is never given that page.
        if (episode?.publisherMetadata?.liveStreamUrl == null) {
            showPlaybackError(MissingVideoSourceException())
            return
        }
        // Each of the two labels falls back to the page title when the episode lacks its own.
        setLabel(episode.title ?: page.pageTitle, episode.episodeName ?: page.pageTitle)
        // The layout's video is passed only for a ShowEpisodeLayout, and null for any other
        // layout.
        presenter.loadVideo(page, (page.layout as? ShowEpisodeLayout)?.video)
    }

    /** The position as the label shows it: at the live edge "LIVE", behind it how far. */
    override fun reportProgress(id: String?, position: Int) {
        presenter.onPlaybackPosition(position, false)
        // How far the position is behind the live edge. With duration 600000 and position 599500
        // it is 500, under 1000, so the state is "LIVE"; at position 540000 it is 60000, shown as
        // "-" plus the formatted 60000.
        val behind = (videoPlayer?.duration ?: 0) - position
        val state = if (behind < 1000) "LIVE" else "-" + OnDemandVideoPlayerController.format(behind)
        // Keeps the label's first two lines and puts the state as the third, so each report
        // replaces the previous state: "Title\nEpisode\nLIVE" becomes "Title\nEpisode\n" plus the
        // new state.
        labelView?.let { it.text = it.text.split("\n").take(2).joinToString("\n") + "\n" + state }
    }

    override fun setLabel(name: String, label: CharSequence) {
        super.setLabel(name, label)
        // The controls show the same titles as the label.
        holder?.setTitles(name, label)
    }

    /** The player fills this screen. */
    override fun isFullscreen() = true

    /** The player played, paused or sought: the controls follow. */
    override fun notifyChanged() {
        holder?.refreshControls()
    }

    override fun onDestroyView(view: View) {
        // Stops the presenter before the views are released, so anything it does on stopping still
        // finds them.
        presenter.onStop()
        disposables.clear()
        holder = null
        overlay = null
        countdownView = null
        clickTarget = null
        progressBar = null
        adProgressBar = null
        super.onDestroyView(view)
    }

    /**
     * The spannable text id is not used; the alert gets its single button.
     */
    override fun showAlert(tag: String, messageResId: Int, buttonId: Int, buttonTitleResId: Int, spannableTextResId: Int) =
        alert(tag, messageResId, buttonId to buttonTitleResId)

    /**
     * Both buttons go to the alert, each paired with its title.
     */
    override fun showAlertDialog(tag: String, messageResId: Int, buttonId: Int, buttonTitleResId: Int, secondButtonId: Int, secondButtonTitleResId: Int) =
        alert(tag, messageResId, buttonId to buttonTitleResId, secondButtonId to secondButtonTitleResId)

    override fun loadStream(uri: Uri) {
        // With no player, the stream is not added.
        val player = videoPlayer ?: return
        // A live stream: no duration of its own, its live edge moves on as it plays.
        player.add(Video(mapOf("id" to showVideo?.id, "name" to showVideo?.title, "duration" to 0), listOf(Source(uri.toString())), emptyList()))
    }

    /**
     * The live edge is taken as the player's current duration.
     */
    override fun seekToLive() { videoPlayer?.let { it.seekTo(it.duration) } }
    override fun seekToStart() { videoPlayer?.seekTo(0) }
    override fun seekTo(position: Int) { videoPlayer?.seekTo(position) }
    /** The presenter's stored position to play from. */
    override fun setSkipState(skipIndex: Int, visible: Boolean) { videoPlayer?.seekTo(skipIndex) }
    /**
     * Switches the player's stream type between DVR and LIVE and redraws the controls for it.
     */
    override fun setDvrEnabled(enabled: Boolean) {
        videoPlayer?.streamType = if (enabled) BrightcoveVideoPlayer.StreamType.DVR else BrightcoveVideoPlayer.StreamType.LIVE
        holder?.refreshControls()
    }
    override fun setControlsEnabled(enabled: Boolean) { holder?.setControllerEnabled(enabled) }
    override fun lockControls() { holder?.setBlocked(true) }
    override fun unlockControls() { holder?.setBlocked(false) }
    override fun reloadPlayer() { holder?.refreshControls() }
    override fun showOverlay() { overlay?.visibility = View.VISIBLE }
    override fun hideOverlay() { overlay?.visibility = View.GONE }
    override fun showCountdown() { countdownView?.visibility = View.VISIBLE }
    /**
     * The countdown text and its tapped text are the ad-playing prefix and the tapped prefix under
     * other names.
     */
    override fun setCountdownText(text: String) = setAdPlayingPrefix(text)
    override fun setTappedCountdownText(text: String) = setAdTappedPrefix(text)
    override fun setAdPlayingPrefix(prefix: String) { adPlayingPrefix = prefix; showAdCountdown() }
    override fun setAdPlayingCountdown(countdown: String) { adPlayingCountdown = countdown; showAdCountdown() }
    override fun setAdPlayingPostfix(postfix: String) { adPlayingPostfix = postfix; showAdCountdown() }
    override fun setAdTappedPrefix(prefix: String) { adTappedPrefix = prefix; showAdCountdown() }
    override fun setAdTappedCountdown(countdown: String) { adTappedCountdown = countdown; showAdCountdown() }
    override fun setAdProgressPercent(percent: Int) { adProgressBar?.progress = percent }

    /** The countdown as the ad's texts make it ("prefix 18 seconds"); a tap shows the tapped one. */
    private fun showAdCountdown() {
        // The parts are joined with one space before the postfix, then trimmed: "Ad ", "18" and
        // "seconds" give "Ad 18 seconds", and all-empty parts give an empty text.
        countdownView?.text = "$adPlayingPrefix$adPlayingCountdown $adPlayingPostfix".trim()
        // The tapped text puts the playing postfix straight after the tapped countdown, with no
        // space between them.
        tappedCountdownText = "$adTappedPrefix$adTappedCountdown$adPlayingPostfix".trim()
    }

    /** The ad state changed: when content plays again the countdown goes and the controls are free. */
    fun updatePlayerState() {
        // While an ad is in progress, the overlay stays and only the controls are redrawn.
        if (!presenter.adInProgress) {
            hideOverlay()
            presenter.resetState()
        }
        holder?.refreshControls()
    }

    override fun clearLive() { holder?.setLive(false) }
    override fun showLiveBuffering() = showLoading()
    override fun showLiveError() = showPlaybackError(MissingVideoSourceException())
    override fun showCastingMessage() {
        // Pauses local playback and replaces the whole label with the casting message; the next
        // progress report keeps up to two of its lines and adds its state after them.
        videoPlayer?.pause()
        labelView?.text = activity?.getString(R.string.live_episode_casting)
    }
    override fun prepareForPlayback() { videoPlayer?.streamType = BrightcoveVideoPlayer.StreamType.LIVE }
    override fun showLoading() { progressBar?.visibility = View.VISIBLE }
    override fun hideLoading() { progressBar?.visibility = View.GONE }
    override fun showProgress() { progressBar?.visibility = View.VISIBLE }
    override fun hideProgress() { progressBar?.visibility = View.GONE }
    /**
     * False when there is no player.
     */
    override fun isLive(): Boolean = videoPlayer?.isLive() == true
    override fun isCastAvailable(): Boolean = OnDemandApp.instance.chromecastMediator.chromecastServicesAvailable

    override fun pause() { videoPlayer?.pause() }
    /**
     * Only pauses, so the loaded stream stays on the player.
     */
    override fun stop() { videoPlayer?.pause() }
    override fun resumePlayback() { videoPlayer?.play() }
    override fun setPosition(position: Int) { videoPlayer?.seekTo(position) }
    /**
     * 0 when there is no player.
     */
    override fun getCurrentPosition(): Int = videoPlayer?.updatePosition() ?: 0
    override fun getDuration(): Int? = videoPlayer?.duration
    override fun showControls() { holder?.showControllerTemporarily() }
    override fun hideControls() { holder?.hideController() }
    override fun setControlsVisible(b: Boolean) { if (b) showControls() else hideControls() }
    override fun onError() = showPlaybackError(MissingVideoSourceException())

    // The screen has no ads player, subtitles, settings, end card or next episode: these do nothing here.
    override fun playAds() = Unit
    override fun resumeAds() = Unit
    override fun clearAds() = Unit
    /**
     * Unlike its neighbours, this one acts: the URL becomes the player's ad tag.
     */
    override fun loadAdUrl(url: String) { videoPlayer?.adTagUrl = url }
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
    override fun setMuted(enable: Boolean) = Unit
    override fun showAds() = Unit
    override fun showSettings() = Unit
    override fun setTrackEnabled(setting: String, active: Boolean) = Unit
    override fun resetPlayer() = Unit
    override fun onAnalyticsBundlesLoaded(pends: List<AnalyticsBundle>) = Unit
    override fun onSeek() = Unit
    override fun dismissSettings() = Unit
    override fun setSource(source: String) = Unit
    override fun openUri(uri: Uri) = Unit
    override fun onStart() = Unit
    override fun onHidden() = Unit
    override fun onReady() = Unit
    override fun onLive() = Unit
    override fun setStreamType(streamType: BrightcoveVideoPlayer.StreamType) = Unit
    override fun setCaption(caption: String, label: String) = Unit
    override fun onAdRequest() = Unit
    override fun onStop() = Unit
    override fun setVolume(volume: Int) = Unit
    override fun setTitle(title: String) = Unit
    override fun setSubtitle(subtitle: String) = Unit
    override fun onResumed() = Unit
    override fun setDescription(description: String) = Unit
    override fun setCategory(category: String) = Unit
    override fun setPolicyKey(policyKey: String) = Unit
    override fun onBufferingComplete() = Unit
    override fun setGenre(genre: String) = Unit
    override fun onPlaybackStarted() = Unit
    override fun onPlaybackPaused() = Unit
    override fun onConnectionLost() = Unit
    override fun setRating(rating: String) = Unit
    override fun setOffset(offset: Int) = Unit
    override fun setChannel(channel: String) = Unit
    override fun setAutoplay(autoplay: Boolean) = Unit
    override fun onRefresh() = Unit

    /**
     * PLAYER_EVENTS is read by index. An event's code is its place in the list, and the null
     * entries hold their places, so inserting or removing an entry changes the codes of every
     * event after it. DID_PLAY, the last of 24, has code 23.
     */
    companion object {
        /**
         * The Brightcove event each code of [LiveEpisodePlayerEventListener] handles (null: none the stand-in player
         * names; "adsManagerLoaded" is the IMA plugin's, with its AdsManager).
         */
        val PLAYER_EVENTS = listOf(
            EventType.PROGRESS, EventType.DID_SET_SOURCE, "adsManagerLoaded", EventType.CHANGE_ORIENTATION, EventType.DID_SET_VIDEO,
            EventType.DID_SEEK_TO, EventType.COMPLETED, EventType.BUFFERING_STARTED, EventType.BUFFERING_COMPLETED,
            EventType.WILL_CHANGE_VIDEO, null, null, EventType.SEEK_TO, EventType.TOGGLE_CLOSED_CAPTIONS,
            EventType.CAPTIONS_LANGUAGES, EventType.ERROR, EventType.VIDEO_SIZE_KNOWN, EventType.VIDEO_DURATION_CHANGED,
            EventType.WILL_RESUME_CONTENT, EventType.ACTIVITY_STARTED, EventType.ACTIVITY_STOPPED, EventType.AD_BREAK_STARTED,
            EventType.AD_BREAK_COMPLETED, EventType.DID_PLAY
        )
    }
}
