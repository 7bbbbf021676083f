/*
 * Declares the callbacks a player presenter makes on its view, on top of VideoPlayerView. They
 * cover metadata, tags and analytics setters, ad markers, badges and SSAI countdown controls, and
 * notices for playback, seeking, buffering and picture-in-picture. There are also next-video and
 * live-player handoff, DRM restart, and dialogs.
 */
package app.player;

import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Video;

import java.util.ArrayList;

import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot;

import nz.co.obretor.ondemand.play.ui.video.VideoPlayerView;

import org.json.JSONObject;

public interface PresenterCallbacks extends VideoPlayerView {
    void setImageUrl(String imageUrl);

    void onAdStart();

    void setAdCuePoints(ArrayList<Integer> cuePoints);

    void onAdEnd();

    void onAdSkipped();

    void setClassification(String classification);

    void onVideoLoaded(Video video);

    void setProgress(int progress);

    void onSeek();

    void onSeekComplete();

    /**
     * showNextVideo pairs the next Video with a page layout Slot, while playVideo takes the Video
     * alone.
     */
    void showNextVideo(Video video, Slot slot);

    void playVideo(Video video);

    void setVolume(int volume);

    void onOpen();

    void showLoading();

    void hideLoading();

    void setTitle(String title);

    void setSubtitle(String subtitle);

    void setDescription(String description);

    void showControls();

    void hideControls();

    void onBuffering();

    void onBufferingComplete();

    /**
     * Analytics data arrives as a JSONObject, and so does the playback handed to loadPlayback
     * below.
     */
    void setAnalyticsData(JSONObject data);

    void setGenre(String genre);

    void onResume();

    void onPlaybackStarted();

    void onPlaybackPaused();

    void onConnectionLost();

    void onPlaybackEnded();

    void onError();

    void setRating(String rating);

    void onCastStarted();

    void onCastEnded();

    void setCountdown(int seconds);

    void onClose();

    void onCuePoint(CuePoint cuePoint);

    void onComplete();

    void setTags(String tags);

    void onStopped();

    /**
     * Content buffering has onBuffering, onBufferingStarted and onBufferingComplete. Ads have
     * their own onAdBufferingStarted and onAdBufferingEnded below.
     */
    void onBufferingStarted();

    void enterPipMode();

    void exitPipMode();

    void refreshControls();

    void onSourceError(String errorCode);

    void close();

    /**
     * Takes a tag, a message resource id and two buttons, each given as an id and a title resource
     * id.
     */
    void showAlertDialog(String tag, int messageResId, int buttonId, int buttonTitleResId, int secondButtonId, int secondButtonTitleResId);

    void startPlayback();

    void stopAdPlayback();

    /** Hands a live episode to the live player. */
    void openLivePlayer(String assetPath);

    void enableSsai();

    /** Plays the Brightcove playback JSON of the player page. */
    void loadPlayback(JSONObject playback);

    void stopPlayback();

    void hideOverlay();

    void resetControls();

    void showPlayer();

    void showStillImage(String uri);

    void showPlayIcon();

    void seekTo(int position, boolean resume);

    // The SSAI ad countdown: its message, the message once tapped, and the seconds left as prefix, suffix and label.
    void setCountdownMessage(String message);

    void setCountdownTapMessage(String message);

    void setCountdownPrefix(String prefix);

    void setSecondsSuffix(String suffix);

    void setSecondsLabel(String label);

    void onAdCountdownStarted();

    void showAdCountdown();

    void showAdOverlay();

    void hideAdOverlay();

    void showAdBadge(int position, boolean animate);

    void updateAdMarkers();

    void onAdBufferingStarted();

    void onAdBufferingEnded();

    void onNielsenStop();

    void onVideoChanged();

    /** The first DRM error: the video is loaded again (with the L3 security level). */
    void restartForDrmError();
}
