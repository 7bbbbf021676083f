/*
 * Declares everything the news video presenter can ask of its view, on top of VideoPlayerView. The
 * first group repeats the live sport view's callbacks for metadata, ads, seeking, buffering,
 * playback and casting. The second group, after the marked comment, holds commands for loading and
 * clearing a video, ad tags and the IMA overlay, playback control, errors and dialogs, live and
 * DVR modes, upcoming coverage, completion and cast playback.
 */
package app.player;

import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.Date;

import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer;

import nz.co.obretor.ondemand.play.ui.video.VideoPlayerView;

/**
 * NewsEventListener2 reaches this view through presenter.getView() and checks each result for null
 * before calling.
 */
public interface NewsPlayerView extends VideoPlayerView {
    void setMuted(boolean muted);

    void setSource(String source);

    void setImageUrl(String imageUrl);

    void onAdStart();

    void onStart();

    void setAdCuePoints(ArrayList<Integer> cuePoints);

    void onAdEnd();

    void onAdSkipped();

    void setClassification(String classification);

    void onReady();

    void setStreamType(BrightcoveVideoPlayer.StreamType streamType);

    void onVideoLoaded(Video video);

    void setProgress(int progress);

    void onSeek();

    void onSeekComplete();

    void setMetadata(String key, String label, String value);

    void onHide();

    void setDate(Date date);

    void onShow();

    void setLabels(String primaryLabel, String secondaryLabel);

    void onVideoEnd();

    void setVolume(int volume);

    void showLoading();

    void hideLoading();

    void setTitle(String title);

    void setSubtitle(String subtitle);

    void setDescription(String description);

    void showControls();

    void hideControls();

    void onBuffering();

    void onBufferingComplete();

    void setGenre(String genre);

    void onPlaybackStarted();

    void onPlaybackPaused();

    /**
     * On an offline event NewsEventListener2 calls this after pausing the view and before
     * resetPlayer().
     */
    void onConnectionLost();

    void onPlaybackEnded();

    void onError();

    void setRating(String rating);

    void onCastStarted();

    void onCastEnded();

    void setCountdown(int seconds);

    void onClose();

    void onCuePoint(CuePoint cuePoint);

    void setAutoplay(boolean autoplay);

    void onComplete();

    void onRefresh();

    void onStopped();

    // The calls NewsVideoPlayerPresenter makes.

    /** Plays {@code url}, with the Widevine licence server and DRM token when the stream is encrypted (else null). */
    void loadVideo(String url, String widevineLicense, String drmToken);

    void clearVideo();

    void clearAdState();

    void setAdTagUrl(String adTagUrl);

    void preparePlayback();

    void startPlayback();

    void stopPlayer();

    void seekPlayer(int position, boolean play);

    void closePlayer();

    void showVideoView();

    void showStillImage(String uri);

    void hideErrors();

    /**
     * Errors come in two forms: showError takes a Throwable and showSourceError takes a string
     * error code; hideErrors takes no argument.
     */
    void showError(Throwable throwable);

    void showSourceError(String errorCode);

    void showAlertDialog(String tag, int messageResId, int buttonId, int buttonTitleResId, int secondButtonId, int secondButtonTitleResId);

    void dismissDialog(String tag, boolean allowStateLoss);

    void refreshControls();

    void resetControls();

    void hideMediaControls();

    void hideProgressBar();

    /**
     * Live state has a boolean setter plus separate showLiveMode and showDvrMode calls, and DVR
     * can be switched off through setDvrDisabled.
     */
    void setLive(boolean live);

    void showLiveMode();

    void showDvrMode();

    void setDvrDisabled(boolean disabled);

    void showUpcoming(String headline, String upcoming);

    void showCoverageStart(Date start);

    void markComplete();

    void showCompleted();

    void onPlaybackComplete();

    void showCastPlayback();

    void startCastPlayback();

    void showAdOverlay();

    void hideAdOverlay();

    /** The IMA ad's controls go as the content resumes. */
    void hideAdControls();

    /** The replay was tapped: the video plays again from its start. */
    void onReplayClicked();

    void refreshAdOverlay();

    void resetAdCountdown();

    /**
     * The ad countdown is set piece by piece. It has a message and a tapped message, the countdown
     * text and its tapped form, the unit, and separate position and progress values.
     */
    void setAdMessage(String message);

    void setAdTappedMessage(String message);

    void setAdPosition(int position);

    void setAdProgress(int progress);

    void setAdCountdown(String countdown);

    void setAdTappedCountdown(String countdown);

    void setAdCountdownUnit(String unit);

    void stopAdPlayback();

    void releaseAdsLoader();
}
