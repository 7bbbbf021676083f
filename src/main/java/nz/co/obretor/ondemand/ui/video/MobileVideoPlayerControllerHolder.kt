/*
 * Drives an on-screen video player controller overlay: it wires taps, double-taps, buttons and a
 * seek bar to a weakly held BrightcoveVideoPlayer, and mirrors the player's state back into view
 * visibility, text and the seek bar. Construction finds every control in rootView, installs
 * listeners, attaches the player's touch listener and runs a first updateControls. While the
 * player is playing and a hidden placeholder view is attached to a window, progressUpdater calls
 * updateControls once a second. A main-thread handler runs both that poller and the delayed
 * auto-hide task, and the userSeeking, live, fullscreen and blocked flags decide what each refresh
 * shows. Scrubs and skips are reported to the ScrubAnalyticsListener.
 */
package nz.co.obretor.ondemand.ui.video

import android.animation.Animator
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastContext
import com.orhanobut.logger.Logger
import java.lang.ref.WeakReference
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.video.chromecast.CustomMediaRouteDialogFactory
import app.util2.DurationFormatter
import com.welveza.core4.util.postDelayed

class MobileVideoPlayerControllerHolder(private val rootView: View, player: BrightcoveVideoPlayer?, private val compactLayout: Boolean = false, private val analyticsHandler: ScrubAnalyticsListener) {

    companion object {
        /**
         * Step in milliseconds used by both skip directions, so each skip moves 15 seconds.
         */
        private const val MILLIS_TO_SEEK = 15000
        /**
         * Delay before the controller fades out after scheduleHide; every new interaction restarts
         * it.
         */
        private const val HIDE_CONTROLLER_MILLIS = 4000L
    }

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; it blocks hideController and
     * stops position refreshes from moving the thumb away from the user's finger.
     */
    private var userSeeking = false

    /**
     * The playing state seen at the last updateControls; progress polling starts only when this
     * turns from false to true.
     */
    private var playing = false
    /**
     * Set by the placeholder view's attach and detach callbacks; the poller stops re-posting
     * itself once this is false.
     */
    private var attached = false
    private val handler = Handler(Looper.getMainLooper())
    private val hideControllerTask = Runnable { hideController() }
    var showChannelIcon = false
    private var blocked = false
    /**
     * Last progress drawable applied to the seek bar, kept so setLive does not re-inflate the same
     * drawable.
     */
    private var progressDrawableId = 0

    var onShowCallback: (() -> Unit)? = null
    var onHideStartCallback: (() -> Unit)? = null
    var onHideCallback: (() -> Unit)? = null

    /**
     * Detector for touches on the player's video surface: a double tap on the right half skips
     * forward and one on the left half skips back, and a confirmed single tap shows the controller
     * for HIDE_CONTROLLER_MILLIS.
     */
    private val leftDoubleTapDetector = GestureDetector(rootView.context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down is required, or the detector never receives the events that make
        // up a tap or double tap.
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (e.x > rootView.width / 2) seekForward(true) else seekBackward(true)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            showControllerTemporarily()
            return true
        }
    })

    private val playerTouchListener = View.OnTouchListener { _, event ->
        leftDoubleTapDetector.onTouchEvent(event)
    }

    private val backButton = rootView.findViewById<View>(R.id.playerController_backButton)
    private val playButton = rootView.findViewById<View>(R.id.playerController_playButton)
    private val pauseButton = rootView.findViewById<View>(R.id.playerController_pauseButton)
    private val forwardButton = rootView.findViewById<View>(R.id.playerController_forwardButton)
    private val rewindButton = rootView.findViewById<View>(R.id.playerController_rewindButton)
    private val closedCaptionsButton = rootView.findViewById<View>(R.id.playerController_closedCaptionsButton)
    private val forwardToLiveButton = rootView.findViewById<View>(R.id.playerController_forwardToLiveButton)
    private val castButton = rootView.findViewById<MediaRouteButton>(R.id.playerController_castButton)
    private val currentPositionView = rootView.findViewById<TextView>(R.id.playerController_currentPositionView)
    private val videoLengthView = rootView.findViewById<TextView>(R.id.playerController_videoLengthView)
    private val liveIndicator = rootView.findViewById<View>(R.id.playerController_liveIndicator)
    private val showTitleView = rootView.findViewById<TextView>(R.id.playerController_showTitle)
    private val episodeTitleView = rootView.findViewById<TextView>(R.id.playerController_episodeTitle)
    private val channelIconView = rootView.findViewById<AppCompatImageView>(R.id.playerController_channelIcon)
    val seekBar = rootView.findViewById<SeekBar>(R.id.playerController_seekBar)

    private val fullscreenContainer = rootView.findViewById<View>(R.id.playerController_fullscreenContainer)
    private val expandButton = rootView.findViewById<View>(R.id.playerController_expandButton)
    private val collapseButton = rootView.findViewById<View>(R.id.playerController_collapseButton)
    private var controllerEnabled = true

    /**
     * The lambda reads tapDoubleTapDetector only when a touch arrives; by then init has run, so
     * the later-declared detector is already set.
     */
    private val clickableTouchListener = View.OnTouchListener { _, event ->
        tapDoubleTapDetector.onTouchEvent(event)
    }

    var hideSuspended = false

    private var fullscreen = false

    /**
     * Weak reference, so this holder does not keep the player alive; every use goes through the
     * player getter and can see null.
     */
    private var playerRef: WeakReference<BrightcoveVideoPlayer>? = null
    val player: BrightcoveVideoPlayer?
        get() = playerRef?.get()

    private var live = false

    /**
     * Full-screen toggles start hidden in the regular layout and shown in the compact one.
     */
    private var hideFullscreen = !compactLayout

    /**
     * Detector for the controller's own clickable layer: double taps skip as on the video, but a
     * single tap hides the controller now and cancels any pending auto-hide.
     */
    private val tapDoubleTapDetector = GestureDetector(rootView.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (e.x > rootView.width / 2) seekForward(true) else seekBackward(true)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            hideController()
            handler.removeCallbacks(hideControllerTask)
            return true
        }
    })

    /**
     * Points the cast button at the shared Cast selector when the mediator reports Play Services;
     * if looking up the CastContext throws, the mediator is told and the button is removed.
     */
    private fun setupCastButton() {
        val playServicesAvailable = OnDemandApp.instance.chromecastMediator.chromecastServicesAvailable
        if (playServicesAvailable) {
            try {
                castButton?.dialogFactory = CustomMediaRouteDialogFactory
                castButton?.routeSelector = CastContext.getSharedInstance(OnDemandApp.instance).mergedSelector!!
            } catch (e: Exception) {
                // Play Services is not available.
                OnDemandApp.instance.chromecastMediator.playServicesUnavailable()
                castButton?.visibility = View.GONE
            }
        } else {
            castButton?.visibility = View.GONE
        }
    }

    /**
     * Applies a live-styled progress drawable only when the live flag actually changes and either
     * this holder is in fullscreen or the player reports a live stream; in every other case the
     * plain drawable is used. The flag is stored even when the seek bar is missing.
     */
    fun setLive(isLive: Boolean) {
        if (live != isLive) {
            val seekBar = seekBar
            if (seekBar != null) {
                val player = player
                val progressDrawableId = if (fullscreen || (player?.isLive() == true)) {
                    if (isLive) R.drawable.player_progress_list_live else R.drawable.player_progress_list
                }
                else
                {
                    R.drawable.player_progress_list
                }
                if (progressDrawableId != this.progressDrawableId) {
                    this.progressDrawableId = progressDrawableId
                    seekBar.progressDrawable = ContextCompat.getDrawable(OnDemandApp.instance, progressDrawableId)
                }
            }
        }
        live = isLive
    }

    /**
     * Removing before posting keeps a single pending hide, so repeated interactions push the fade
     * back to 4 seconds after the latest one.
     */
    private fun scheduleHide() {
        handler.removeCallbacks(hideControllerTask)
        handler.postDelayed(hideControllerTask, HIDE_CONTROLLER_MILLIS)
    }

    /**
     * Fades the overlay to transparent, unless the user is dragging the seek bar or the overlay is
     * not visible.
     */
    fun hideController() {
        if (!userSeeking) {

            if (rootView.visibility == View.VISIBLE) {

                // Both end and cancel mark the view invisible and tell the player its controller
                // is hidden, but only a completed fade calls onHideCallback.
                rootView.animate().alpha(0f).setListener(object : AnimatorListenerAdapter2() {
                    override fun onAnimationStart(animation: Animator) {
                        onHideStartCallback?.invoke()
                    }

                    override fun onAnimationEnd(animation: Animator) {

                        rootView.visibility = View.INVISIBLE
                        player?.apply {
                            controllerVisible = false
                            updateControllerState()
                        }

                        onHideCallback?.invoke()
                    }


                    override fun onAnimationCancel(animation: Animator) {
                        rootView.visibility = View.INVISIBLE
                        player?.apply {
                            controllerVisible = false
                            updateControllerState()
                        }
                    }
                }).start()
            }
        }
    }

    /**
     * Refreshes every control, then reposts itself after 1000 ms while playing and attached;
     * removing first stops a second post from doubling the rate.
     */
    private val progressUpdater = object : Runnable {
        override fun run() {
            updateControls()
            if (playing && attached) {
                handler.removeCallbacks(this)
                handler.postDelayed(this, 1000)
            }
        }
    }

    init { 
        setupCastButton()
        // Play and pause are posted to the view's queue, then the auto-hide is restarted; the skip
        // buttons call the instant, non-animated seek.
        val clickListener = View.OnClickListener { v ->
            when (v) {
                playButton -> v.post {
                    this@MobileVideoPlayerControllerHolder.player?.play()
                    scheduleHide()
                }
                pauseButton -> v.post {
                    this@MobileVideoPlayerControllerHolder.player?.pause()
                    scheduleHide()
                }
                collapseButton -> Logger.d("Collapse")
                expandButton -> Logger.d("Expand")
                forwardButton -> seekForward(false)
                rewindButton -> seekBackward(false)
                // Seeking to the full duration jumps a live stream to its live edge.
                forwardToLiveButton -> {
                    this@MobileVideoPlayerControllerHolder.player?.apply {
                        seekTo(duration())
                    }
                }
            }
        }
        listOf(playButton, pauseButton, expandButton, collapseButton, forwardButton, rewindButton, forwardToLiveButton, castButton, closedCaptionsButton)
            .forEach {
                it?.setOnClickListener(clickListener)
            }

        rootView.findViewById<View>(R.id.playerController_clickable_view)?.setOnTouchListener(clickableTouchListener)

        // The compact layout removes every seek-related control and never installs the seek bar
        // listener, so scrubbing exists only in the regular layout.
        if (compactLayout) {

            forwardButton?.visibility = View.GONE
            rewindButton?.visibility = View.GONE
            liveIndicator?.visibility = View.GONE
            videoLengthView?.visibility = View.GONE
            seekBar?.visibility = View.GONE
            currentPositionView?.visibility = View.GONE
            forwardToLiveButton?.visibility = View.GONE

        } else {
            // Full alpha is what updateControls checks to treat the live button as shown.
            forwardToLiveButton?.alpha = 1f
            seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Only user-driven changes act. While the thumb is being dragged, only the
                // displayed time changes and the auto-hide is cancelled; other user changes, where
                // no drag is running, seek at once. Seek bar values include positionOffset, so it
                // is taken off before seeking.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        val player = this@MobileVideoPlayerControllerHolder.player
                        if (player == null || player.isSuspended) {
                            return
                        }
                        setDisplayPosition(seekBar.progress)

                        if (!userSeeking) {
                            Logger.d("SEEKBAR seekTo(1)=" + seekBar.progress)
                            player.apply {
                                seekTo(seekBar.progress - positionOffset)
                            }
                        } else {
                            handler.removeCallbacks(hideControllerTask)
                        }
                        seekBar.isEnabled = true
                        if (player.isPlaying()) {
                            scheduleHide()
                        }
                    }
                }

                // Starting a drag restarts the hide timer only while playing; hideController then
                // does nothing until the drag ends.
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    userSeeking = true
                    val player = this@MobileVideoPlayerControllerHolder.player
                    if (player != null) {
                        if (player.isPlaying()) {
                            scheduleHide()
                        }
                    }

                    analyticsHandler.onScrubStarted()
                }

                // Ending a drag commits the seek and treats the player as live if it is playing
                // within 1000 ms of the bar's maximum. For example, max 3,600,000 and release at
                // 3,599,500 leaves 500, so live becomes true.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    userSeeking = false
                    val position = seekBar.progress
                    setDisplayPosition(position)

                    this@MobileVideoPlayerControllerHolder.player?.apply {
                        Logger.d("SEEKBAR seekTo(2)=" + (position - positionOffset))
                        seekTo(position - positionOffset)
                        setLive(isPlaying() && (seekBar.max - position) < 1000)
                    }

                    // Analytics order on release is ended, then committed.
                    analyticsHandler.let {
                        it.onScrubEnded()
                        it.onScrubCommitted()
                    }

                    scheduleHide()
                }
            })
        }

        // Invisible view that starts and stops progress polling as it is attached to and detached from the window.
        val progressUpdatePlaceholder = object : View(rootView.context) {
            // Inside this View subclass, handler is the view's own Handler, not the holder's.
            override fun onAttachedToWindow() {
                super.onAttachedToWindow()
                attached = true

                // If we're playing, start polling again
                if (playing) {
                    this.handler.postDelayed(progressUpdater, 1000)
                }
            }

            override fun onDetachedFromWindow() {
                attached = false
                this.handler.removeCallbacks(progressUpdater)
                super.onDetachedFromWindow()
            }
        }
        // Added with zero width and height, so it only carries the attach and detach callbacks and
        // never shows.
        progressUpdatePlaceholder.visibility = View.INVISIBLE
        (rootView.findViewById<View>(R.id.playerController_container) as ViewGroup).addView(progressUpdatePlaceholder, 0, 0)
        // The constructor parameter shadows the property here, so this.player is the weakly held
        // player and player is the one passed in.
        if (this.player != player && player != null) {
            // Release the old player
            this.player?.apply {
                (if (AppGlobals.isTv) videoView else videoView.parent as View).setOnTouchListener(null)
            }
            playerRef = WeakReference(player)

            // Listen to new player
            this.player?.apply {
                (if (AppGlobals.isTv) videoView else videoView.parent as View).setOnTouchListener(playerTouchListener)
            }
        }
        updateControls()
    }

    /**
     * Hiding is sticky: hideFullscreen stays true, so later updateControls calls keep the
     * container gone.
     */
    fun hideFullscreenControls() {
        hideFullscreen = true
        collapseButton?.visibility = View.GONE
        expandButton?.visibility = View.GONE
        fullscreenContainer?.visibility = View.GONE
    }

    /**
     * Skipped while the controller is disabled, so a disabled overlay is not made visible again.
     */
    fun refreshControls() {
        if (controllerEnabled) {
            updateControls()
        }
    }

    fun hideSeekControls() {
        seekBar?.isEnabled = false
        seekBar?.visibility = View.GONE
        currentPositionView?.visibility = View.GONE
        videoLengthView?.visibility = View.GONE
    }

    /**
     * Builds the whole overlay from the player's state. Being suspended or blocked hides the seek
     * controls; compact layouts and fullscreen mode return early before the seek row is touched.
     */
    private fun updateControls() {
        if (player == null) return

        var suspended = player?.isSuspended ?: false
        suspended = suspended || blocked
        if (suspended) {
            hideSeekControls()
        }

        val isPlaying = player?.isPlaying() == true
        val isFullscreen = player?.fullscreenHandler?.isFullscreen() == true

        // Polling starts only on the edge from not-playing to playing; once it stops playing,
        // progressUpdater stops re-posting itself.
        if (playing != isPlaying) {
            if (isPlaying) {
                handler.postDelayed(progressUpdater, 1000)
            }
            playing = isPlaying
        }

        if (hideFullscreen) {
            fullscreenContainer?.visibility = View.GONE
        } else {

            collapseButton?.visibility = if (isFullscreen && !suspended) View.VISIBLE else View.GONE
            expandButton?.visibility = if (!isFullscreen) View.VISIBLE else View.GONE
            fullscreenContainer?.visibility = View.VISIBLE

            // The play and pause buttons are drawn at 72 percent size outside fullscreen.
            val scale = if (isFullscreen) 1.0f else 0.72f
            playButton?.scaleX = scale
            playButton?.scaleY = scale

            pauseButton?.scaleX = scale
            pauseButton?.scaleY = scale

            if (compactLayout) {
                listOf(playButton, pauseButton).forEach {
                    (it?.layoutParams as ConstraintLayout.LayoutParams).verticalBias = if (isFullscreen) 0.45f else 0.5f
                }
            }
        }

        pauseButton?.visibility = if (isPlaying) View.VISIBLE else View.GONE
        playButton?.visibility = if (!isPlaying) View.VISIBLE else View.GONE

        backButton?.apply {
            visibility = if (player?.fullscreenHandler?.isFullscreen() == true && player?.controllerDisabled == false) View.VISIBLE else View.GONE
        }

        // The cast button needs fullscreen, available cast services and an enabled button; while
        // suspended it stays only for video-on-demand streams.
        castButton?.also { mediaRouteButton ->
            val visibility = if (isFullscreen && OnDemandApp.instance.chromecastMediator.chromecastServicesAvailable && mediaRouteButton.isEnabled) {
                if (!suspended || player?.streamType == BrightcoveVideoPlayer.StreamType.VIDEO_ON_DEMAND) View.VISIBLE else View.GONE
            } else View.GONE

            mediaRouteButton.visibility = visibility
        }

        updateEpisodeTitle()
        channelIconView?.visibility = if (showChannelIcon && !suspended && isFullscreen) {
            View.VISIBLE
        } else {
            View.GONE
        }

        if (compactLayout) return

        val duration = player?.duration() ?: 0
        val isLive = if (suspended) false else player!!.isLive()

        closedCaptionsButton?.visibility = if (player?.captionTracks?.isNotEmpty() == true && !suspended) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // In this holder's own fullscreen mode only the live indicator is shown; setFullscreen has
        // already hidden the seek row.
        if (fullscreen) {
            liveIndicator?.visibility = View.VISIBLE
            return
        }
        forwardButton?.visibility = if (!suspended && player?.videoView?.canSeekForward() == true) View.VISIBLE else View.GONE
        // On a live stream already at its edge there is nothing ahead to skip to, so forward is
        // disabled.
        forwardButton?.isEnabled = !live

        rewindButton?.visibility = if (!suspended && player?.videoView?.canSeekBackward() == true) View.VISIBLE else View.GONE

        // The jump-to-live button appears only on a live stream that is behind its edge; it fades
        // in or out over 200 ms. A button that is partway through fading counts as not shown, so
        // the next refresh can start the fade again.
        val showLiveButton = isLive && !live
        val isShowingLiveButton = forwardToLiveButton?.visibility == View.VISIBLE && forwardToLiveButton?.alpha == 1f
        if (isShowingLiveButton != showLiveButton) {

            if (showLiveButton) {
                forwardToLiveButton?.visibility = View.VISIBLE
                forwardToLiveButton?.animate()?.alpha(1f)?.setDuration(200)?.setListener(object : AnimatorListenerAdapter2() {
                    override fun onAnimationEnd(animation: Animator) {
                        forwardToLiveButton?.alpha = 1f
                    }
                })?.start()
            } else {

                forwardToLiveButton?.animate()?.alpha(0f)?.setDuration(200)?.setListener(object : AnimatorListenerAdapter2() {
                    override fun onAnimationEnd(animation: Animator) {
                        forwardToLiveButton?.alpha = 0f
                        forwardToLiveButton?.visibility = View.GONE
                    }
                })?.start()
            }


        }

        liveIndicator?.visibility = if (isLive && live) View.VISIBLE else View.GONE
        videoLengthView?.visibility = if (!suspended && !isLive) View.VISIBLE else View.GONE
        currentPositionView?.visibility = if (!suspended) View.VISIBLE else View.GONE
        seekBar?.visibility = if (!suspended) View.VISIBLE else View.GONE

        val currentPosition = player?.currentPosition() ?: return
        if (!suspended) {
            videoLengthView?.apply {
                // The tag caches the last duration written, so the text is re-formatted only when
                // it changes, and only for durations over 30 seconds. For example, 25,000 ms is
                // never written and leaves the tag unset.
                if (duration > 30000 && duration != 0 && tag != duration) {

                    val suspendedAfterDelay = player?.isSuspended == true

                    if (suspendedAfterDelay) {
                        hideSeekControls()
                    } else {
                        text = DurationFormatter.formatDuration(duration)
                        tag = duration
                    }
                }
            }

            // We do this so we don't set the seekbar to the displayed time before it has caught up with where
            // the thumb was dragged to.
            if (!userSeeking) {
                setDisplayPosition(currentPosition)
            }

        } else {
            hideSeekControls()
        }

        seekBar?.apply {
            if (!suspended) {
                val ads = player?.timeline
                // While the timeline says an ad is playing, the bar is disabled and hidden.
                if (ads != null && player?.let { ads.isPlayingAd(it.timelinePosition()) } == true) {
                    isEnabled = false
                    hideSeekControls()
                } else {
                    isEnabled = true

                    if (!userSeeking) {
                        // The max never shrinks; for example, a duration of 60,000 with a max of
                        // 90,000 keeps 90,000.
                        max = Math.max(duration, this.max)
                        progress = currentPosition
                    }
                }
            } else {
                isEnabled = false
                hideSeekControls()
            }
        }

        // A non-live video with zero duration hides the controller right away.
        if (!suspended && !isLive && duration == 0) {
            hideController()
        }
    }

    /**
     * Writes the elapsed-time text only when the value differs from the cached tag and a known
     * duration is at least as large. Until updateControls stores a duration over 30 seconds, this
     * text never changes. With useCurrent and no drag running, the player's own position is used
     * instead of the argument.
     */
    fun updateCurrentPosition(position: Int, useCurrent: Boolean) {
        val currentProgress = if (useCurrent && !userSeeking) player?.currentPosition() ?: position else position

        if (currentPositionView?.tag as? Int != currentProgress) {

            val videoLength = videoLengthView?.tag as? Int

            if (videoLength != null && videoLength >= currentProgress) {
                val suspended = player?.isSuspended == true

                if (suspended) {
                    hideSeekControls()
                } else {
                    currentPositionView?.text = DurationFormatter.formatDuration(currentProgress)
                    currentPositionView?.tag = currentProgress
                }
            }
        }
    }

    /**
     * Skips only while the forward button is visible and enabled, so a double tap does nothing
     * when that control is hidden. On a live stream, reaching or passing the duration sets live;
     * for example, 3,590,000 + 15,000 = 3,605,000 against a duration of 3,600,000 gives true.
     */
    private fun seekForward(withAnalytics: Boolean) {
        if (forwardButton?.visibility == View.VISIBLE && forwardButton?.isEnabled == true) {
            player?.apply {
                val millis = currentPosition() + MILLIS_TO_SEEK

                setLive(isLive() && duration() > 0 && millis >= duration())

                // The withAnalytics flag picks the animated seek and its analytics event; button
                // presses pass false and use the instant path.
                if (withAnalytics) {
                    seekAnimated(millis, true)
                    analyticsHandler.onSkipAnimated()
                } else {
                    seekTo(millis)
                    analyticsHandler.onSkipInstant()
                }
            }
        }
    }

    /**
     * Clamps to zero; for example, a position of 9,000 gives 0, not -6,000. live is cleared even
     * when the rewind button is hidden and no seek happens.
     */
    private fun seekBackward(withAnalytics: Boolean) {
        if (rewindButton?.visibility == View.VISIBLE && rewindButton?.isEnabled == true) {
            player?.apply {
                val millis = Math.max(0, currentPosition() - MILLIS_TO_SEEK)

                if (withAnalytics) {
                    seekAnimated(millis, false)
                    analyticsHandler.onSkipAnimated()
                } else {
                    seekTo(millis)
                    analyticsHandler.onSkipInstant()
                }
            }
        }
        setLive(false)
    }

    /**
     * Only a visible cast button changes; a hidden one keeps its enabled state.
     */
    fun setCastEnabled(enabled: Boolean) {
        if (castButton?.visibility == View.VISIBLE) {
            castButton.isEnabled = enabled
        }
    }

    /**
     * A zero position while a non-zero time is shown is not written at once: after 3000 ms the
     * player's current position is used instead. Any other value is written straight away.
     */
    fun setDisplayPosition(position: Int) {
        var delay = false
        if (position == 0) {
            val currentPosition = currentPositionView?.tag as? Int
            if (currentPosition != null && currentPosition != 0) {
                delay = true
            }
        }
        if (delay) {postDelayed(3000L, { updateCurrentPosition(position, true) }) }
        else { updateCurrentPosition(position, false) }
    }

    /**
     * Disabling hides the overlay at once with no fade; re-enabling only refreshes the controls,
     * and showController must still be called to bring them back.
     */
    fun setControllerEnabled(controllerEnabled: Boolean) {
        this.controllerEnabled = controllerEnabled
        if (controllerEnabled) {
            refreshControls()
        } else {
            rootView.alpha = 0f
            rootView.visibility = View.GONE
        }
    }

    /**
     * Leaving fullscreen calls updateControls, which restores the seek row that entering
     * fullscreen hid.
     */
    fun setFullscreen(fullscreen: Boolean) {
        this.fullscreen = fullscreen
        liveIndicator?.visibility = if (fullscreen) View.VISIBLE else View.GONE

        if (fullscreen) {
            listOf(seekBar, currentPositionView, videoLengthView, forwardButton, forwardToLiveButton, rewindButton).forEach {
                it?.visibility = View.GONE
            }
        } else {
            updateControls()
        }
    }

    fun setBlocked(blocked: Boolean) {
        this.blocked = blocked
        updateControls()
    }

    fun setTitles(title: String?, subTitle: CharSequence?) {
        showTitleView?.text = title
        // A subtitle equal to the title is blanked, so the same text is not shown twice.
        episodeTitleView?.text = if (subTitle != null && subTitle == title) "" else subTitle
        updateEpisodeTitle()
    }

    private fun updateEpisodeTitle() {
        // Here suspended is true only when the player is not suspended and is fullscreen; both
        // titles need it plus non-blank text.
        val suspended = player?.isSuspended == false && player?.fullscreenHandler?.isFullscreen() == true
        showTitleView?.apply {
            visibility = if (suspended && text != null && !text.isNullOrBlank()) View.VISIBLE else View.GONE
        }
        val subtitleBottomMargin = episodeTitleView?.layoutParams as? ConstraintLayout.LayoutParams
        val subtitleVisible = suspended && episodeTitleView?.let { it.text != null && !it.text.isNullOrBlank() } == true
        subtitleBottomMargin?.apply {
            // A height of 0 collapses the subtitle's space in the layout along with hiding it.
            height = if (subtitleVisible) ConstraintLayout.LayoutParams.WRAP_CONTENT else 0
            episodeTitleView?.layoutParams = this
        }
        episodeTitleView?.apply {
            visibility = if (subtitleVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Shows the overlay and starts the 4 second auto-hide; nothing happens when the controller or
     * the player's controller is disabled.
     */
    fun showControllerTemporarily() {
        if (controllerEnabled && player.let { it != null && !it.controllerDisabled }) {
            showController()
            scheduleHide()
        }
    }

    fun showController() {
        // Fades in only when the overlay is not visible or partly transparent; the view becomes
        // visible when the fade starts, and a cancelled fade still ends fully opaque.
        if (controllerEnabled && (rootView.visibility != View.VISIBLE || rootView.alpha < 1f) && player.let { it != null && !it.controllerDisabled }) {
            rootView.animate().alpha(1f).setListener(object : AnimatorListenerAdapter2() {
                override fun onAnimationCancel(animation: Animator) {
                    rootView.alpha = 1f
                }

                override fun onAnimationStart(animation: Animator) {
                    onShowCallback?.invoke()
                    rootView.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    rootView.alpha = 1f
                }
            }).start()
            player?.apply {
                controllerVisible = true
                updateControllerState()
            }
            // Outside fullscreen, focus moves to whichever of play or pause is showing, so key
            // navigation starts there.
            if (fullscreen) {
                return
            }
            if (playButton != null && playButton.visibility == View.VISIBLE) {
                Logger.d("PlayButton requestFocus=" + playButton.requestFocus())
            } else if (pauseButton != null && pauseButton.visibility == View.VISIBLE) {
                Logger.d("PauseButton requestFocus=" + pauseButton.requestFocus())
            }
        }
    }


    /**
     * No-op listener base so callers override only the callbacks they need; repeat is final
     * because these fades do not repeat.
     */
    open class AnimatorListenerAdapter2 : Animator.AnimatorListener {
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        final override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {}
    }

    /**
     * Scrub events come as started on touch, then ended and committed on release; skip events
     * report the instant button path or the animated double-tap path.
     */
    interface ScrubAnalyticsListener {
        fun onScrubStarted()
        fun onScrubCommitted()
        fun onScrubEnded()
        fun onSkipInstant()
        fun onSkipAnimated()
    }

}
