/*
 * Abstract base for a video player presenter that coordinates a view of type T with playback
 * state, alert dialogs, the content rating warning and HDMI or external display detection.
 * Subclasses supply the view, the video state and the playback hooks, and the shared logic here
 * drives them. Visibility and lifecycle callbacks update the hidden and stopped flags, and those
 * flags decide whether the rating warning may appear. Dialog button events are routed by fragment
 * tag to retry, resume or reattach actions. Some of these actions post work to a main-thread
 * handler. Display changes and HDMI callbacks both lead to checkHdmiOut or onHdmiChanged, which
 * pause playback and log display details when an external output is found.
 */
package nz.co.obretor.ondemand.play.ui.video

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.util.Date
import java.util.Scanner
import kotlin.math.min
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.ui.video.VideoState
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.bccplayer.util.VideoDisplayManagerUtils
import nz.co.obretor.ondemand.support.util.HdmiListener
import nz.co.obretor.ondemand.ui.video.MobileVideoPlayerControllerHolder

/**
 * Acts as the HDMI callback and the display callback, so the same presenter receives both kinds of
 * output change notices.
 */
abstract class BaseVideoPresenter<T : VideoPlayerView>(private val app: OnDemandApp) :
    HdmiListener.HdmiCallback, VideoDisplayManagerUtils.DisplayCallback {

    /**
     * Bound to the main looper, so the delayed reattach calls in retryLater and in the mobile-data
     * OK handler run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Stays null until updateExpiryTime runs.
     */
    var expiryTime: Long? = null
    /**
     * Wall-clock millis of the last accepted call to checkRateLimit; 0 means no call has been
     * accepted yet, so the first call is always accepted.
     */
    var lastCheck: Long = 0
    var stopped = false
    var alertShowing = false
    var dismissOnChange: Boolean = false

    /**
     * Set to -1 on every retry path in onAlertDialogEvent before the player is reset.
     */
    var retryTarget = -1

    /**
     * Supplies the certification used by rating and the warning text shown with it.
     */
    var showVideo: ShowVideo? = null
    var hidden: Boolean = false

    abstract fun view(): T?
    abstract fun onScrubManualStarted()
    abstract fun onScrubJump()
    abstract fun onScrubDoubleTap()
    abstract fun onScrubManualEnded()
    abstract fun onScrubManual()
    abstract fun reset()
    abstract fun videoState(): VideoState
    abstract fun attachView(v: T)
    abstract fun prepareForOffline()
    abstract fun onPause()
    abstract fun isReadyToPlay(): Boolean

    /**
     * Picture-in-picture is reported only on API 26 and above, only when the device has the
     * feature, and only when no cast session is connected.
     */
    open fun supportsPictureInPicture(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            app.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && !app.chromecastMediator.isConnected
        } else {
            false
        }
    }

    fun showEndState() {
        view()?.onBuffering()
        view()?.hideLoading()
        view()?.showEndCard()
    }

    /**
     * When hidden, the player shows the end card. When visible again, progress and the cast button
     * return and the rating warning is offered again, subject to the guards in
     * showCertificationWarning.
     */
    open fun onVisibilityChanged(hidden: Boolean) {
        this.hidden = hidden
        if (hidden) {
            if (dismissOnChange) {
                // Allow the certification warning to be shown again on return
                alertShowing = false
            }
            showEndState()
        } else {
            view()?.showProgress()
            view()?.showCastButton()
            showCertificationWarning()
        }
    }

    open fun onResume() {
        stopped = false
    }

    /**
     * The stopped flag blocks showCertificationWarning until onResume clears it.
     */
    open fun onStop() {
        stopped = true
        if (dismissOnChange) {
            alertShowing = false
        }
    }

    fun playStarted() {
        view()?.onPlayStarted()
    }

    /**
     * Position and duration are added to the clock in millis. Example: duration 3,600,000 and
     * position 3,000,000 give 600,000 remaining, which is below EXPIRY_LIMIT, so expiry is now +
     * 10 minutes. If either value is 0, or the position is at or past the end, the full 30 minutes
     * is used.
     */
    fun updateExpiryTime() {
        val current = Date().time
        val duration = videoState().duration
        val position = videoState().position
        val remaining = if (duration > 0 && position > 0 && position < duration) min(EXPIRY_LIMIT, duration - position) else EXPIRY_LIMIT
        expiryTime = current + remaining
    }

    // Returns true when called again within 500 ms of the last recorded check
    @Synchronized
    fun checkRateLimit(): Boolean {
        val last = lastCheck
        val current = Date().time
        // The || short-circuits: inside the window it returns true and leaves lastCheck unchanged,
        // so the window counts from the last accepted call. Example: accepted at 1000, a call at
        // 1300 is rejected, and a call at 1600 is accepted and stores 1600.
        return last > 0 && current - last < 500 || {
            lastCheck = current
            false
        }()
    }

    @Synchronized
    fun showCertificationWarning() {
        // The warning is skipped while an alert is already showing, while the view is hidden or
        // stopped, while casting, or after playback has ended.
        if (!alertShowing && !hidden && !stopped && !app.chromecastMediator.isCasting
            && !videoState().ended
        ) {
            if (checkRateLimit()) {
                return
            }
            // With a null rating no message is shown, but alertShowing is still set, so no further
            // attempts are made until it is reset.
            rating?.let {
                view()?.showMessage(it, showVideo?.warning)
            }
            alertShowing = true
        }
    }

    /**
     * Open so subclasses can take the rating from somewhere other than the certification of
     * showVideo.
     */
    open val rating: String?
        get() = showVideo?.certification

    /**
     * Calls setTrackEnabled(false) for the mobile-data and offline dialog tags before a new
     * offline alert is shown.
     */
    fun clearAlerts() {
        view()?.setTrackEnabled(TAG_MOBILE_DATA_DIALOG, false)
        view()?.setTrackEnabled(TAG_MOBILE_DATA_DIALOG, false)
        view()?.setTrackEnabled(TAG_OFFLINE_DIALOG, false)
    }

    /**
     * The retry button of the offline alert is handled in onAlertDialogEvent, which calls
     * retryLater.
     */
    fun checkOffline() {
        if (app.isOffline()) {
            clearAlerts()
            prepareForOffline()
            view()?.showAlert(
                TAG_OFFLINE_DIALOG,
                R.string.dialog_offline,
                R.id.alert_button_retry_offline,
                R.string.dialog_retry,
            )
        } else {
            view()?.setTrackEnabled(TAG_OFFLINE_DIALOG, false)
        }
    }

    /**
     * Returns true only when no external output is found, an HDMI restore is pending and HDMI is
     * not locked; in that case the controls are hidden. Every detected output goes through
     * onHdmiChanged(true) and returns false. The checks run in order: casting, the broadcast flag,
     * the sysfs switch file, then presentation displays.
     */
    fun checkHdmiOut(): Boolean {
        if (app.chromecastMediator.isCasting) {
            return false
        }

        if (OnDemandApp.instance.hdmiBroadcastConnected) {
            onHdmiChanged(true)
            return false
        }

        var connected = false
        try {
            var switchFile = File(HDMI_STATE_FILE_CHECK_NEW)
            // If the new file doesn't exist, attempt to read from the legacy one.
            switchFile = if (!switchFile.exists()) File(HDMI_STATE_FILE_CHECK_LEGACY) else switchFile
            val scanner = Scanner(switchFile)
            val value = scanner.nextInt()
            scanner.close()

            // Any positive value in the switch file counts as connected. A missing or unreadable
            // file leaves connected false.
            connected = value > 0
        } catch (ignored: Exception) {
            // Fall back to the presentation display check below
        }

        if (connected) {
            onHdmiChanged(true)
            return false
        }

        val displayManager = OnDemandApp.instance.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        if (displayManager != null) {
            val presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
            if (presentationDisplays.isNotEmpty()) {
                onHdmiChanged(true)
                return false
            }
        }

        if (AppGlobals.isHdmiRestorePending() && !app.isHdmiLocked()) {
            view()?.hideControls()
            return true
        }
        return false
    }

    /**
     * Uses isConnected rather than isCasting, so a connected but idle cast session also suppresses
     * the HDMI alert.
     */
    final override fun onHdmiChanged(hdmi: Boolean) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        if (hdmi && !app.chromecastMediator.isConnected) {
            crashlytics.setCustomKey("hdmi_out", true)
            view()?.pause()
            view()?.showSubtitles()
            view()?.showAlert(
                TAG_HDMI_ALERT_DIALOG,
                R.string.hdmi_not_permitted,
                R.id.alert_button_cancel,
                R.string.ok,
                R.string.hdmi_not_permitted_spannable,
            )

            // Record details about the connected displays for debugging
            val displayManager = OnDemandApp.instance.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
            if (displayManager != null) {
                crashlytics.setCustomKey("has_display_manager", true)
                val displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
                crashlytics.setCustomKey(
                    "presentation_displays_count",
                    displays.size,
                )
                // At most the first five presentation displays are logged, each with its name and
                // validity.
                displays
                    .take(5)
                    .forEachIndexed { index, display ->
                        crashlytics.setCustomKey(
                            "presentation_display_$index",
                            display.name,
                        )
                        crashlytics.setCustomKey(
                            "presentation_display_" + index + "_valid",
                            display.isValid,
                        )
                    }
            } else {
                crashlytics.setCustomKey("has_display_manager", false)
            }

            crashlytics.setCustomKey(
                "hdmi_broadcast_value",
                OnDemandApp.instance.hdmiBroadcastConnected,
            )

            try {
                var switchFile = File(HDMI_STATE_FILE_CHECK_NEW)
                if (!switchFile.exists()) {
                    switchFile = File(HDMI_STATE_FILE_CHECK_LEGACY)
                    crashlytics.setCustomKey(
                        "hdmi_switch_file",
                        HDMI_STATE_FILE_CHECK_LEGACY,
                    )
                } else {
                    crashlytics.setCustomKey(
                        "hdmi_switch_file",
                        HDMI_STATE_FILE_CHECK_NEW,
                    )
                }

                val scanner = Scanner(switchFile)
                val value = scanner.nextInt()
                scanner.close()
                crashlytics.setCustomKey(
                    "hdmi_switch_file_value",
                    value,
                )
            } catch (e: Exception) {
                // A failed read overwrites the file path logged above with "false".
                crashlytics.setCustomKey(
                    "hdmi_switch_file",
                    "false",
                )
            }

            // A non-fatal exception is recorded so the custom keys set above are sent with a
            // report.
            crashlytics.recordException(VideoDisplayManagerUtils.HdmiOutDebugException())
        } else if (!app.isHdmiLocked()) {
            crashlytics.setCustomKey("hdmi_out", false)
            view()?.hideControls()
        }
    }

    /**
     * Returns whether the event was consumed. Matching is by the dialog fragment tag first, then
     * by button id or event type. Events that match nothing return false.
     */
    open fun onAlertDialogEvent(event: AlertDialogEvent): Boolean {
        var handled = false
        val fragment = event.dialog
        if (RETRY_DIALOG_TAG == fragment.tag) {
            when (event.buttonId) {
                R.id.alert_button_retry -> {
                    retryTarget = -1
                    reset()
                    retryLater()
                    handled = true
                }
                R.id.alert_button_cancel -> {
                    playStarted()
                    handled = true
                }
            }
        } else if (TAG_HDCP_ERROR_DIALOG == fragment.tag) {
            playStarted()
            handled = true
        } else if (CONN_ERROR_DIALOG_TAG == fragment.tag) {
            if (event.buttonId == R.id.alert_button_cancel) {
                playStarted()
                handled = true
            }
        } else {
            val eventType: AlertDialogEvent.EventType? = event.type
            if (TAG_HDMI_ALERT_DIALOG == fragment.tag) {
                if (eventType == AlertDialogEvent.EventType.LINK_CLICKED) {
                    view()?.setPosition(R.string.hdmi_not_permitted_url)
                }

                playStarted()
                handled = true
            } else if (event.buttonId == R.id.alert_button_faq_rooted) {
                view()?.setPosition(R.string.faq_url_rooted)
                handled = true
            } else if (eventType == AlertDialogEvent.EventType.LINK_CLICKED && event.buttonId == R.string.err_timezone_not_matched_link) {
                view()?.setPosition(R.string.err_timezone_not_matched_link)
                handled = true
            } else if (TAG_MOBILE_DATA_DIALOG == fragment.tag) {
                // A cancel on the mobile-data dialog resumes playback and returns at once, before
                // the button id is checked.
                if (eventType == AlertDialogEvent.EventType.CANCEL) {
                    playStarted()
                    return true
                }

                when (event.buttonId) {
                    R.id.alert_button_mobiledata_close -> {
                        playStarted()
                        handled = true
                    }
                    R.id.alert_button_mobiledata_ok -> {
                        // Saves consent to stream over mobile data, then reattaches the view after
                        // 300 ms so playback starts again.
                        app.preferences.sharedPreferences.edit().putBoolean(KEY_PLAY_VIDEO_USING_DATA, true).apply()
                        handler.postDelayed(
                            { view()?.let { attachView(it) } }, 300
                        )
                        handled = true
                    }
                    R.id.alert_button_mobiledata_retry -> {
                        retryTarget = -1
                        val tag = fragment.tag
                        if (tag != null) view()?.reportProgress(tag, event.buttonId)
                        reset()
                        retryLater()
                        handled = true
                    }
                    else -> handled = true
                }
            } else if (TAG_MOBILE_DATA_DIALOG == fragment.tag) {
                reset()
            } else if (TAG_OFFLINE_DIALOG == fragment.tag) {
                if (event.buttonId == R.id.alert_button_retry_offline) {
                    retryTarget = -1
                    retryLater()
                } else {
                    playStarted()
                }
                handled = true
            }
        }

        return handled
    }

    /**
     * Resets the player at once, then reattaches the current view after 2500 ms. If the view is
     * gone by then, nothing is attached.
     */
    fun retryLater() {
        reset()
        handler.postDelayed(
            { view()?.let { attachView(it) } }, 2500
        )
    }

    /**
     * The boolean result of checkHdmiOut is not used here; only its side effects matter.
     */
    final override fun onDisplaysChanged() {
        checkHdmiOut()
    }

    companion object {

        /**
         * These tags are compared with the dialog fragment tags in onAlertDialogEvent and are also
         * passed to showAlert and setTrackEnabled.
         */
        private const val TAG_MOBILE_DATA_DIALOG: String = "frag.mobidata.alert"
        private const val TAG_OFFLINE_DIALOG: String = "frag.offline.alert"
        const val TAG_HDMI_ALERT_DIALOG: String = "TAG_HDMI_ALERT_DIALOG"
        private const val TAG_HDCP_ERROR_DIALOG: String = "tagHDCPError"
        const val CONN_ERROR_DIALOG_TAG: String = "conn_error_dialog_tag"
        const val RETRY_DIALOG_TAG: String = "retry_dialog_tag"
        private const val KEY_PLAY_VIDEO_USING_DATA: String = "key_play_video_using_data"

        // 30 minute fallback, shortened to the remaining duration when it is known
        private const val EXPIRY_LIMIT = 1800 * 1000

        /**
         * The new path is read first, and the legacy path is used only when the new file does not
         * exist.
         */
        private const val HDMI_STATE_FILE_CHECK_NEW = "/sys/devices/virtual/switch/hdmi/state"
        private const val HDMI_STATE_FILE_CHECK_LEGACY = "/sys/class/switch/hdmi/state"
    }

    /**
     * Forwards scrub events from the controller to the abstract hooks: start and end go to the
     * manual scrub start and end hooks, a commit to onScrubManual, an instant skip to onScrubJump,
     * and an animated skip to onScrubDoubleTap.
     */
    val scrubListener = object : MobileVideoPlayerControllerHolder.ScrubAnalyticsListener {
        override fun onScrubStarted() {
            onScrubManualStarted()
        }

        override fun onScrubEnded() {
            onScrubManualEnded()
        }

        override fun onScrubCommitted() {
            onScrubManual()
        }

        override fun onSkipInstant() {
            onScrubJump()
        }

        override fun onSkipAnimated() {
            onScrubDoubleTap()
        }
    }
}
