/*
 * Reacts to a player event by handling a lost connection on a live episode. processEvent first
 * tells the host activity about it when that host is a LiveEpisodePlayerActivity. It then takes a
 * snapshot of playing state, position and duration from the controller's video player. Only when
 * the app reports offline does it put that snapshot into the presenter's playback state. When a
 * position was also read, it pauses the view and resets the player.
 */
package app.player;

import android.app.Activity;

import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;

import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer;
import nz.co.obretor.ondemand.play.ui.video.LiveEpisodePlayerActivity;
import nz.co.obretor.ondemand.play.ui.video.LiveEpisodeVideoPlayerController;
import nz.co.obretor.ondemand.play.ui.video.LiveEpisodeVideoPlayerPresenter;
import nz.co.obretor.ondemand.play.ui.video.VideoPlayerView;

public final class LiveEpisodeEventListener implements EventListener {
    /**
     * Supplies the activity, video player and presenter; processEvent reads each of them again on
     * every call and keeps no state of its own.
     */
    public final LiveEpisodeVideoPlayerController controller;

    public LiveEpisodeEventListener(LiveEpisodeVideoPlayerController liveEpisodeVideoPlayerController) {
        this.controller = liveEpisodeVideoPlayerController;
    }

    @Override
    @Default
    public final void processEvent(Event event) {
        Object episodeActivity;
        LiveEpisodeVideoPlayerController liveEpisodeVideoPlayerController = this.controller;
        Activity activity = liveEpisodeVideoPlayerController.getActivity();
        // The activity hears of the lost connection whenever it is a LiveEpisodePlayerActivity,
        // before the offline check below and whatever its result; any other activity, or null, is
        // skipped.
        if (activity instanceof LiveEpisodePlayerActivity) {
            episodeActivity = activity;
        } else {
            episodeActivity = null;
        }
        LiveEpisodePlayerActivity liveEpisodePlayerActivity = (LiveEpisodePlayerActivity) episodeActivity;
        if (liveEpisodePlayerActivity != null) {
            liveEpisodePlayerActivity.onConnectionLost();
        }
        BrightcoveVideoPlayer brightcoveVideoPlayer = liveEpisodeVideoPlayerController.getVideoPlayer();
        // With no player, playing is false, position -1 and duration 0, and these defaults choose
        // the branches below.
        boolean isPlaying = brightcoveVideoPlayer != null ? brightcoveVideoPlayer.isPlaying() : false;
        int position = brightcoveVideoPlayer != null ? brightcoveVideoPlayer.currentPosition() : brightcoveVideoPlayer != null ? brightcoveVideoPlayer.updatePosition() : -1;
        LiveEpisodeVideoPlayerPresenter liveEpisodeVideoPlayerPresenter = liveEpisodeVideoPlayerController.getPresenter();
        BrightcoveVideoPlayer brightcoveVideoPlayer2 = liveEpisodeVideoPlayerController.getVideoPlayer();
        int duration = brightcoveVideoPlayer2 != null ? brightcoveVideoPlayer2.getDuration() : 0;
        if (liveEpisodeVideoPlayerPresenter.getApp().isOffline()) {
            // isPlaying was read before pause() below, so the stored flag and any remembered last
            // position describe playback before this handler paused it.
            liveEpisodeVideoPlayerPresenter.getPlaybackState().setPlaying(isPlaying);
            if (liveEpisodeVideoPlayerPresenter.getRememberPosition() && isPlaying) {
                liveEpisodeVideoPlayerPresenter.setLastPosition(position);
            }
            // -1 means no player was found, so nothing is paused or reset in that case.
            if (position != -1) {
                LiveEpisodePlayerView liveEpisodePlayerView = liveEpisodeVideoPlayerPresenter.getView();
                if (liveEpisodePlayerView != null) {
                    liveEpisodePlayerView.onConnectionLost();
                }
                VideoPlayerView videoPlayerView = liveEpisodeVideoPlayerPresenter.getView();
                if (videoPlayerView != null) {
                    videoPlayerView.setTrackEnabled("retry_dialog_tag", true);
                }
                VideoPlayerView videoPlayerView2 = liveEpisodeVideoPlayerPresenter.getView();
                if (videoPlayerView2 != null) {
                    videoPlayerView2.pause();
                }
                if (!isPlaying) {
                    liveEpisodeVideoPlayerPresenter.getPlaybackState().setPosition(position);
                    // A duration of 0 (no player) or Integer.MAX_VALUE is not written. For
                    // example, paused at 42000 of 120000 stores position 42000 and duration
                    // 120000, then reports 42000 to onPlaybackPosition.
                    if (duration > 0 && duration < Integer.MAX_VALUE) {
                        liveEpisodeVideoPlayerPresenter.getPlaybackState().setDuration(duration);
                    }
                    liveEpisodeVideoPlayerPresenter.onPlaybackPosition(position, false);
                }
                VideoPlayerView videoPlayerView3 = liveEpisodeVideoPlayerPresenter.getView();
                if (videoPlayerView3 != null) {
                    videoPlayerView3.resetPlayer();
                }
            }
        }
    }
}
