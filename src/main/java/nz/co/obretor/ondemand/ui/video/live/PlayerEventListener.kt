/*
 * Routes Brightcove player events into LiveVideoPlayerActivity, choosing a branch by the handlerId
 * fixed at construction. Id 0 captures the ads manager, id 1 copies seek bounds, id 2 handles
 * player events by type, and any other id resets the spinner, controller and tap state. The
 * branches read and write shared flags on the activity, so event order matters. For example,
 * bufferingStarted sets mDidAddCuePoints, later progress events refresh cue points while it stays
 * set, and bufferingCompleted clears it.
 */
package nz.co.obretor.ondemand.ui.video.live

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.children

import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdsManager
import nz.co.obretor.ondemand.phone.android.R
import com.orhanobut.logger.Logger

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.Segment

import app.player.AdErrorDispatcher
import app.player.AdEventDispatcher
import com.welveza.core4.util.postDelayed

/**
 * Event listener responsible for processing all events coming from the Brightcove player
 */
class PlayerEventListener constructor(private val activity: LiveVideoPlayerActivity, private val handlerId: Int) : EventListener {
    /**
     * The outer switch is on handlerId, not on event.type, so what an event does depends on which
     * listener instance receives it.
     */
    override fun processEvent(event: Event) {
        when (handlerId) {
            ADS_MANAGER_HANDLER -> { //ads manager handler
                // The is-check means a missing or differently typed "adsManager" property leaves
                // the activity untouched. Both listeners are built with dispatcher id 3.
                var adsManager = event.properties.get("adsManager")
                if (adsManager is AdsManager) {
                    activity.mAdsManager = adsManager
                    adsManager.addAdErrorListener(AdErrorDispatcher(activity, 3))
                    activity.mAdsManager?.addAdEventListener(AdEventDispatcher(activity, 3))
                }
            }
            SEEK_HANDLER -> { //seek handler
                // The bounds are stored on the activity before refreshControls so the controller
                // redraws with them, then copied to the video player if there is one.
                val minPos = event.getIntegerProperty("minPosition")
                val maxPos = event.getIntegerProperty("maxPosition")

                activity.mMinPosition = minPos
                activity.mMaxPosition = maxPos
                activity.mMediaController?.refreshControls()

                activity.mVideoPlayer?.let {
                    it.minPosition = minPos
                    it.maxPosition = maxPos
                }
            }
            PLAYER_EVENT_HANDLER -> {
                when (event.type) {
                    "error" -> {
                        // Only errors whose "error" property is not an AdError schedule a retry,
                        // after RETRY_DELAY, using the position captured when the event arrives.
                        Logger.e("Error event, properties=" + event.properties)
                        if (event.properties.containsKey("error")) {
                            event.properties["error"]?.toString()
                            if (event.properties["error"] !is AdError) {
                                activity.mVideoPlayer?.let { videoPlayer ->
                                    postDelayed(RETRY_DELAY, PlaybackErrorRetry(activity, videoPlayer.currentPosition(), event))
                                }
                            }
                        }
                        // Runs for every error event, including ad errors and events with no
                        // "error" key.
                        OnDemandApp.instance.checkConnectivity()
                    }
                    "progress" -> {
                        // Every progress event passes the current position to the segment helper
                        // and removes the spinner. Cue points refresh only while mDidAddCuePoints
                        // is true, i.e. between bufferingStarted and bufferingCompleted.
                        activity.mVideoPlayer?.let {
                            val position = it.currentPosition()
                            activity.mSegmentPlaybackHelper?.setPosition(position)
                        }

                        if (activity.mDidAddCuePoints) {
                            activity.onUpdateCuePoints()
                        }

                        activity.destroyProgressSpinner()
                    }
                    "bufferingStarted" -> {
                        // While a tapped ad is active, the video view is hidden during buffering.
                        if (activity.mIsAdTapped) {
                            activity.mVideoView?.visibility = View.INVISIBLE
                        }
                        activity.showProgressSpinner()
                        activity.mDidAddCuePoints = true
                        activity.onUpdateCuePoints()
                        OnDemandApp.instance.checkConnectivity()
                    }
                    "bufferingCompleted" -> {
                        // The spinner is kept while an ad is tapped. For a home provider, playback
                        // is paused and mIsInfoBoxPause is set unless mSkipInfoBoxPause is true.
                        if (!activity.mIsAdTapped) {
                            activity.destroyProgressSpinner()
                        }
                        activity.mDidAddCuePoints = false
                        if (activity.mIsHomeProvider) {
                            val videoView = activity.mVideoView
                            if (videoView != null && !activity.mSkipInfoBoxPause) {
                                activity.mIsInfoBoxPause = true
                                videoView.pause()
                            }
                        }
                    }
                    "adStarted" -> {
                        activity.crashlytics.log("handlePlayerEvent, AD_STARTED")
                        activity.mIsAdPlaying = true
                        activity.showControlsForAds(true)
                        activity.mVideoView?.visibility = View.VISIBLE
                        activity.destroyProgressSpinner()
                        // Hides the countdown and learn-more views inside the first child of each
                        // FrameLayout child that has children. Safe calls skip children that are
                        // not ViewGroups or that lack those ids.
                        activity.mVideoView?.children?.forEach { view ->
                            if (view is FrameLayout && view.childCount > 0) {
                                (view.getChildAt(0) as? ViewGroup)?.findViewById<View>(R.id.text_ad_countdown)
                                        ?.visibility = View.GONE
                                (view.getChildAt(0) as? ViewGroup)?.findViewById<View>(R.id.text_ad_learn_more)
                                        ?.visibility = View.GONE
                            }
                        }
                    }
                    "adCompleted" -> {
                        activity.crashlytics.log("handlePlayerEvent, AD_COMPLETED")
                        activity.mIsAdPlaying = false
                        // Finishing an ad also clears the tapped state, so later buffering no
                        // longer hides the video or keeps the spinner.
                        activity.userDidPlaySkippableAd = true
                        activity.mIsAdTapped = false
                    }
                    "adPaused" -> {
                        // mIsAdPlaying is cleared on pause and set again on resume.
                        activity.mIsAdPlaying = false
                        activity.destroyProgressSpinner()
                    }
                    "adResumed" -> {
                        activity.mIsAdPlaying = true
                        activity.destroyProgressSpinner()
                        activity.onUpdateCuePoints()
                    }
                    "willResumeContent" -> {
                        // A startPosition of -1 is written here and on didPlay.
                        activity.mSegmentPlaybackHelper?.startPosition = -1
                    }
                    "didResumeContent" -> {
                        activity.doPlay()
                        activity.onUpdateCuePoints()
                    }
                    "didPause" -> {
                        activity.showControlsForAds(false)
                    }
                    "captionsLanguages" -> {
                        // started is true only for a non-empty ArrayList. A missing property, a
                        // value of another type, or an empty list gives false.
                        val languages = event.properties["languages"] as? ArrayList<*>
                        activity.mSegmentPlaybackHelper?.started = languages != null && languages.isNotEmpty()
                    }
                    "didPlay" -> {
                        activity.crashlytics.log("handlePlayerEvent, DID_PLAY")
                        activity.mDidStartContent = true
                        activity.mSegmentPlaybackHelper?.startPosition = -1
                        activity.mVideoView?.visibility = View.VISIBLE
                        activity.destroyProgressSpinner()
                        activity.onUpdateCuePoints()
                        activity.doPlay()

                        // The flag is set only once a contentId exists. If contentId is null,
                        // later didPlay events try again, so Play is sent at most once after an id
                        // is available.
                        if (!activity.mDidSendMediaHit) {
                            activity.mSegmentPlaybackHelper?.videoProperties?.contentId?.let {
                                activity.mDidSendMediaHit = true
                                Segment.instance.handleAnalyticsEvent(AnalyticsEvent.Play,
                                    it,
                                    false,
                                    0,
                                    parentProperties = activity.getAnalyticsBundles(),
                                    segmentBundle = activity.analyticsSegmentBundles,
                                    isLinear = activity.mSegmentPlaybackHelper?.started
                                )
                            }
                        }

                        // For a home provider, playback pauses unless mSkipInfoBoxPause is set.
                        // Otherwise the controller is enabled only when not skipping, and
                        // toggleSubtitle(false) runs only when subtitles are enabled, seeking is
                        // allowed and the menu is hidden.
                        if (activity.mIsHomeProvider && !activity.mSkipInfoBoxPause) {
                            activity.mIsInfoBoxPause = true
                            activity.mVideoView?.pause()
                        } else {
                            activity.mMediaController?.setControllerEnabled(!activity.mSkipInfoBoxPause)
                            if (activity.mSubtitleEnabled && activity.mCanSeek && !activity.mSubtitleMenuShowing) {
                                activity.toggleSubtitle(false)
                            }

                            activity.showControlsForAds(true)
                        }
                    }
                    "enterFullScreen", "exitFullScreen" -> {
                        // Both events flip the flag without checking which of the two arrived. A
                        // true result calls toggleSubtitle(true), and false destroys the subtitle
                        // menu.
                        activity.mSubtitleMenuShowing = !activity.mSubtitleMenuShowing
                        if (activity.mSubtitleMenuShowing) {
                            activity.toggleSubtitle(true)
                        } else {
                            activity.destroySubtitleMenu()
                        }
                    }
                    else -> {
                    }
                }

                // Runs for every type in CONTROLLER_EVENTS, including types with no branch above,
                // which fall through the empty else.
                if (LiveVideoPlayerActivity.CONTROLLER_EVENTS.contains(event.type)) {
                    activity.mMediaController?.refreshControls()
                }
            }
            else -> { //default handler
                // Reached for any handlerId other than 0, 1 or 2.
                with(activity) {
                    destroyProgressSpinner()
                    mProgressBar?.isIndeterminate = false
                    destroyProgressSpinner()
                    mMediaController?.setControllerEnabled(true)
                    mIsAdTapped = false
                }
            }
        }
    }

    companion object {
        /**
         * Wait passed to postDelayed before retrying after a playback error. The ids below select
         * the branches of processEvent.
         */
        private const val RETRY_DELAY = 1000L
        private const val ADS_MANAGER_HANDLER = 0
        private const val SEEK_HANDLER = 1
        private const val PLAYER_EVENT_HANDLER = 2
    }
}
