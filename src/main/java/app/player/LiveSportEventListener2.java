/*
 * Handles a live sport player event in two independent steps. If the app reports offline and the
 * controller's player gave a position, it records playing state and position in the presenter's
 * video state, reports progress and pauses the view. For a paused player it also stores the
 * duration and moves the Nielsen playhead, ending the session at the video's end. It then tells
 * the view the connection was lost and resets it. Separately, on every event, it lifts the
 * controller holder's block once the playhead reaches the controller's unblock position.
 */
package app.player;

import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.nielsen.app.sdk.AppSdk;

import math.FloatMath;

import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer;
import nz.co.obretor.ondemand.play.ui.video.LiveSportVideoPlayerController;
import nz.co.obretor.ondemand.play.ui.video.LiveSportVideoPlayerPresenter;
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker;
import nz.co.obretor.ondemand.ui.video.MobileVideoPlayerControllerHolder;

public final class LiveSportEventListener2 implements EventListener {
    public final LiveSportVideoPlayerController controller;

    public LiveSportEventListener2(LiveSportVideoPlayerController liveSportVideoPlayerController) {
        this.controller = liveSportVideoPlayerController;
    }

    @Override
    @Default
    public final void processEvent(Event event) {
        int duration;
        int position;
        boolean isPlaying;
        // The player is fetched three times. Each read falls back on its own when the player is
        // missing: duration 0, position -1, not playing.
        LiveSportVideoPlayerController liveSportVideoPlayerController = this.controller;
        LiveSportVideoPlayerPresenter presenter = liveSportVideoPlayerController.getPresenter();
        BrightcoveVideoPlayer brightcoveVideoPlayer = liveSportVideoPlayerController.getVideoPlayer();
        if (brightcoveVideoPlayer != null) {
            duration = brightcoveVideoPlayer.getDuration();
        } else {
            duration = 0;
        }
        BrightcoveVideoPlayer brightcoveVideoPlayer2 = liveSportVideoPlayerController.getVideoPlayer();
        if (brightcoveVideoPlayer2 != null) {
            position = brightcoveVideoPlayer2.currentPosition();
        } else {
            position = -1;
        }
        BrightcoveVideoPlayer brightcoveVideoPlayer3 = liveSportVideoPlayerController.getVideoPlayer();
        if (brightcoveVideoPlayer3 == null || !brightcoveVideoPlayer3.isPlaying()) {
            isPlaying = false;
        } else {
            isPlaying = true;
        }
        // Every view call fetches getView() again and skips a null view, so the presenter's state
        // and progress are still updated when no view is attached.
        if (presenter.getApp().isOffline() && position != -1) {
            presenter.videoState().setPlaying(isPlaying);
            LiveSportPlayerView liveSportPlayerView = presenter.getView();
            if (liveSportPlayerView != null) {
                liveSportPlayerView.setTrackEnabled("retry_dialog_tag", true);
            }
            LiveSportPlayerView liveSportPlayerView2 = presenter.getView();
            if (liveSportPlayerView2 != null) {
                liveSportPlayerView2.setTrackEnabled("conn_error_dialog_tag", true);
            }
            LiveSportPlayerView liveSportPlayerView3 = presenter.getView();
            if (liveSportPlayerView3 != null) {
                liveSportPlayerView3.pause();
            }
            presenter.videoState().setPosition(position);
            // Progress is reported whether or not the player was playing; only the duration and
            // Nielsen steps below need a paused player.
            presenter.reportProgress(position, false);
            if (!isPlaying) {
                if (!(duration <= 0 || duration >= Integer.MAX_VALUE)) {
                    presenter.videoState().setDuration(duration);
                }
                // The playhead is position / 1000 in integer division, so 59600 gives 59. The end
                // check needs a duration above 10000 and compares the rounded position with
                // duration / 1000, which truncates. Position 60000 with duration 60000 compares 60
                // with 60 and calls end().
                NielsenTracker.Companion.getInstance().setPlayheadPosition(position / 1000);
                // End the Nielsen session once the position has reached the end of the video.
                if (duration > 10000 && FloatMath.round(position / 1000.0F) == duration / 1000) {
                    AppSdk appSdk = NielsenTracker.Companion.getInstance().getAppSdk();
                    if (appSdk != null) {
                        appSdk.end();
                    }
                }
            }
            LiveSportPlayerView liveSportPlayerView4 = presenter.getView();
            if (liveSportPlayerView4 != null) {
                liveSportPlayerView4.onConnectionLost();
            }
            LiveSportPlayerView liveSportPlayerView5 = presenter.getView();
            if (liveSportPlayerView5 != null) {
                liveSportPlayerView5.resetPlayer();
            }
        }
        // Runs on every event, online or not. The unblock position is reset to 0 before the holder
        // is unblocked, so the release happens once. For example, unblock 30000 with
        // updatePosition() at 31000 clears the block, while 29000 keeps it; with no player the
        // playhead counts as 0.
        int unblockPosition = liveSportVideoPlayerController.getUnblockPosition();
        // Release the holder once playback has reached the stored position.
        if (unblockPosition != 0) {
            BrightcoveVideoPlayer brightcoveVideoPlayer4 = liveSportVideoPlayerController.getVideoPlayer();
            if (unblockPosition <= (brightcoveVideoPlayer4 != null ? brightcoveVideoPlayer4.updatePosition() : 0)) {
                liveSportVideoPlayerController.setUnblockPosition(0);
                MobileVideoPlayerControllerHolder mobileVideoPlayerControllerHolder = liveSportVideoPlayerController.getHolder();
                if (mobileVideoPlayerControllerHolder != null) {
                    mobileVideoPlayerControllerHolder.setBlocked(false);
                }
            }
        }
    }
}
