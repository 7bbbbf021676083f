package app.player;

import android.net.Uri;

import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer;

import nz.co.obretor.ondemand.play.ui.video.VideoPlayerView;

/**
 * Episode view contract; isLive is its only query, and every other member is a void command.
 */
public interface LiveEpisodePlayerView extends VideoPlayerView {
    void setMuted(boolean muted);

    void setSource(String source);

    void openUri(Uri uri);

    void onStart();

    void onHidden();

    void onReady();

    void onLive();

    void setStreamType(BrightcoveVideoPlayer.StreamType streamType);

    void setCaption(String caption, String label);

    void onAdRequest();

    void onStop();

    void setVolume(int volume);

    void showLoading();

    void hideLoading();

    void setTitle(String title);

    void setSubtitle(String subtitle);

    void onResumed();

    void setDescription(String description);

    void setCategory(String category);

    void showControls();

    void hideControls();

    void onBuffering();

    void setPolicyKey(String policyKey);

    boolean isLive();

    void onBufferingComplete();

    void setGenre(String genre);

    void onPlaybackStarted();

    void onPlaybackPaused();

    /**
     * LiveEpisodeEventListener calls this only while offline with a known position, before
     * setTrackEnabled, pause and resetPlayer.
     */
    void onConnectionLost();

    void onPlaybackEnded();

    void onError();

    void setRating(String rating);

    void setOffset(int offset);

    void setChannel(String channel);

    void setAutoplay(boolean autoplay);

    void onRefresh();

    void lockControls();

    void unlockControls();

    /** The player's state changed: the controls show it again. */
    void reloadPlayer();

    void showOverlay();

    void hideOverlay();

    void showCountdown();

    void setCountdownText(String text);

    void setTappedCountdownText(String text);

    void playAds();

    void resumeAds();

    void clearAds();

    void loadAdUrl(String url);

    void setControlsEnabled(boolean enabled);

    /** Plays the live stream at {@code uri}. */
    void loadStream(Uri uri);

    void showCastingMessage();

    void prepareForPlayback();

    void setDvrEnabled(boolean enabled);

    void seekToStart();

    void seekToLive();

    void seekTo(int position);

    void showAlertDialog(String tag, int messageResId, int buttonId, int buttonTitleResId, int secondButtonId, int secondButtonTitleResId);

    /** The stream is no longer at its live edge (a new video, a retry). */
    void clearLive();

    /** The live stream buffers. */
    void showLiveBuffering();

    /** The live stream failed to play. */
    void showLiveError();

    /** The ad countdown over the player: how far the ad has played, in percent. */
    void setAdProgressPercent(int percent);

    /** The countdown's text before the seconds left. */
    void setAdPlayingPrefix(String prefix);

    /** The seconds left, as the countdown shows them. */
    void setAdPlayingCountdown(String countdown);

    /** The countdown's unit after the seconds left. */
    void setAdPlayingPostfix(String postfix);

    /** The tapped countdown's text before the seconds left. */
    void setAdTappedPrefix(String prefix);

    /** The seconds left, as the tapped countdown shows them. */
    void setAdTappedCountdown(String countdown);
}
