/*
 * Handles a news player event in two independent steps. If the app reports offline and a position
 * was read from the controller's player, it saves playing state and position to the presenter's
 * video state, passes the position to onPlayProgress and pauses the view. For a paused player it
 * also records a valid duration and the Nielsen playhead, ending that session at the video's end.
 * It finishes by telling the view the connection was lost and resetting it. On every event it also
 * clears the controller holder's block once the playhead passes the controller's unblock position.
 */
package app.player;

import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.nielsen.app.sdk.AppSdk;

import math.FloatMath;

import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer;
import nz.co.obretor.ondemand.play.ui.video.NewsVideoPlayerController;
import nz.co.obretor.ondemand.play.ui.video.NewsVideoPlayerPresenter;
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker;
import nz.co.obretor.ondemand.ui.video.MobileVideoPlayerControllerHolder;

public final class NewsEventListener2 implements EventListener {
    public final NewsVideoPlayerController controller;

    public NewsEventListener2(NewsVideoPlayerController newsVideoPlayerController) {
        this.controller = newsVideoPlayerController;
    }

    @Override
    @Default
    public final void processEvent(Event event) {
        int duration;
        int position;
        int playheadPosition;
        boolean isPlaying;
        // Duration, position and playing state are each read from a fresh getVideoPlayer() call. A
        // missing player yields 0, -1 and false.
        NewsVideoPlayerController newsVideoPlayerController = this.controller;
        NewsVideoPlayerPresenter presenter = newsVideoPlayerController.getPresenter();
        BrightcoveVideoPlayer brightcoveVideoPlayer = newsVideoPlayerController.getVideoPlayer();
        if (brightcoveVideoPlayer != null) {
            duration = brightcoveVideoPlayer.getDuration();
        } else {
            duration = 0;
        }
        BrightcoveVideoPlayer brightcoveVideoPlayer2 = newsVideoPlayerController.getVideoPlayer();
        if (brightcoveVideoPlayer2 != null) {
            position = brightcoveVideoPlayer2.currentPosition();
        } else {
            position = -1;
        }
        BrightcoveVideoPlayer brightcoveVideoPlayer3 = newsVideoPlayerController.getVideoPlayer();
        if (brightcoveVideoPlayer3 == null || !brightcoveVideoPlayer3.isPlaying()) {
            isPlaying = false;
        } else {
            isPlaying = true;
        }
        // -1 stands for no player, so without one nothing here runs even when offline. Each view
        // call re-fetches getView() and skips null.
        if (presenter.getOnDemandApp().isOffline() && position != -1) {
            presenter.videoState().setPlaying(isPlaying);
            NewsPlayerView newsPlayerView = presenter.getView();
            if (newsPlayerView != null) {
                newsPlayerView.setTrackEnabled("retry_dialog_tag", true);
            }
            NewsPlayerView newsPlayerView2 = presenter.getView();
            if (newsPlayerView2 != null) {
                newsPlayerView2.setTrackEnabled("conn_error_dialog_tag", true);
            }
            NewsPlayerView newsPlayerView3 = presenter.getView();
            if (newsPlayerView3 != null) {
                newsPlayerView3.pause();
            }
            presenter.videoState().setPosition(position);
            // The position is reported for playing and paused players alike; the steps below need
            // a paused player.
            presenter.onPlayProgress(position, false);
            if (!isPlaying) {
                if (!(duration <= 0 || duration >= Integer.MAX_VALUE)) {
                    presenter.videoState().setDuration(duration);
                }
                // Integer division: position 59600 sends playhead 59. The end check below needs
                // duration above 10000 and compares the rounded position with duration / 1000,
                // which truncates. Position 60000 and duration 60000 compare 60 with 60, so end()
                // is called.
                NielsenTracker.Companion.getInstance().setPlayheadPosition(position / 1000);
                // End the Nielsen session once the position has reached the end of the video.
                if (duration > 10000 && FloatMath.round(position / 1000.0F) == duration / 1000) {
                    AppSdk appSdk = NielsenTracker.Companion.getInstance().getAppSdk();
                    if (appSdk != null) {
                        appSdk.end();
                    }
                }
            }
            NewsPlayerView newsPlayerView4 = presenter.getView();
            if (newsPlayerView4 != null) {
                newsPlayerView4.onConnectionLost();
            }
            NewsPlayerView newsPlayerView5 = presenter.getView();
            if (newsPlayerView5 != null) {
                newsPlayerView5.resetPlayer();
            }
        }
        // Checked on every event, not only offline. The unblock position is reset to 0 before the
        // block is lifted, so the release fires once. With unblock 30000, a playhead of 31000
        // lifts the block and 29000 does not; a missing player reads as 0.
        int unblockPosition = newsVideoPlayerController.getUnblockPosition();
        // Release the holder once playback has reached the stored position.
        if (unblockPosition != 0) {
            BrightcoveVideoPlayer brightcoveVideoPlayer4 = newsVideoPlayerController.getVideoPlayer();
            if (brightcoveVideoPlayer4 != null) {
                playheadPosition = brightcoveVideoPlayer4.updatePosition();
            } else {
                playheadPosition = 0;
            }
            if (unblockPosition <= playheadPosition) {
                newsVideoPlayerController.setUnblockPosition(0);
                MobileVideoPlayerControllerHolder mobileVideoPlayerControllerHolder = newsVideoPlayerController.getControllerHolder();
                if (mobileVideoPlayerControllerHolder != null) {
                    mobileVideoPlayerControllerHolder.setBlocked(false);
                }
            }
        }
    }
}
