/*
 * Handles loaded playback metadata: a null result shows a missing-source error; otherwise the
 * metadata is stored on the presenter, the view's stream type follows isVod, and either the
 * upcoming screen shows or live or on-demand playback starts. forceReload is read and cleared on
 * every load, so a forced reload skips the upcoming screen only once.
 */
package nz.co.obretor.ondemand.play.ui.video

import news.video.NewsVideoFormatter
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.model.embedded.VideoPlayback
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer

class PlaybackLoadedHandler(private val presenter: NewsVideoPlayerPresenter) :
    (VideoPlayback?) -> Unit {

    override fun invoke(playback: VideoPlayback?) {
        if (playback == null) {
            this.presenter.view?.showError(MissingVideoSourceException())
        } else {
            presenter.playback = playback
            val isUpcoming = (this.presenter.newsVideo?.let { NewsVideoFormatter.isUpcoming(it) } ?: false)
            val isVod = this.presenter.isVod()
            val isDVR = playback.isDvrEnabled
            val isLive = this.presenter.newsVideo?.media?.isLive ?: false
            // For example a live, DVR-enabled, non-VOD stream with forceReload false shows the
            // headline screen with no upcoming text; an upcoming video shows it whatever the other
            // values are.
            val loadDVR = isUpcoming || !isVod && isDVR && isLive && !this.presenter.forceReload
            this.presenter.forceReload = false
            val streamType = if (isVod) BrightcoveVideoPlayer.StreamType.VIDEO_ON_DEMAND else BrightcoveVideoPlayer.StreamType.LIVE
            this.presenter.view?.setStreamType(streamType)

            if (loadDVR) {
                val headlineText: String = this.presenter.newsVideo?.let {
                    NewsVideoFormatter.buildHeadline(it)
                } ?: ""
                // Scheduled live stream
                var upcomingText: String? = if (isUpcoming) {
                    this.presenter.view?.showCoverageStart(
                        this.presenter.newsVideo?.media?.coverageStartTime
                    )
                    "Live stream will be starting on ${
                        this.presenter.newsVideo?.let {
                            NewsVideoFormatter.formatTimeUpper(it)
                        }
                    } at ${
                        this.presenter.newsVideo?.let {
                            NewsVideoFormatter.formatTimeLower(it)
                        }
                    }"
                } else null
                this.presenter.view?.showUpcoming(headlineText, upcomingText)

                this.presenter.view?.hideErrors()
            } else {
                if (this.presenter.newsVideo?.let { NewsVideoFormatter.isLive(it) } == true) {
                    val isDisabled = playback.isDvrEnabled
                    // The view is told DVR is disabled exactly when the playback has no DVR.
                    this.presenter.view?.setDvrDisabled(!isDisabled)
                    this.presenter.startLivePlayback()
                } else {
                    this.presenter.startVodPlayback()
                }
            }
        }
    }
}
