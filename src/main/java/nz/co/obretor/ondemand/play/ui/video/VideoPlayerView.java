/*
 * Declares what a video player screen must do: start and position a video, report progress, react
 * to playback state, and handle controls, subtitles, settings, casting, ads, analytics bundles,
 * skip and end cards, and alert dialogs. Two helpers fill in arguments. One is a default showAlert
 * with no link text. The other is VideoPlayerViewDefaults.showVideo, which substitutes defaults
 * chosen by a bit mask.
 */
package nz.co.obretor.ondemand.play.ui.video;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import java.util.List;

import nz.co.obretor.ondemand.common.model.AnalyticsBundle;

public interface VideoPlayerView {

    void showVideo(String id, int position, @IdRes int iconResId, @StringRes int titleResId, @IdRes Integer startIconResId, @StringRes Integer startTitleResId,
                   int startIndex, @IdRes Integer endIconResId, @StringRes Integer endTitleResId, int endIndex, Integer duration);

    void reportProgress(String id, int position);

    void pause();

    void stop();

    void showMessage(String title, String message);

    void showPlaybackError(Throwable throwable);

    void onPlaybackEnded();

    void onPlayStarted();

    void onBuffering();

    void showCastButton();

    Integer getDuration();

    void setPosition(int position);

    int getCurrentPosition();

    void showReplay();

    void showSubtitles();

    void hideSubtitles();

    void onAnalyticsBundles(List<? extends AnalyticsBundle> bundles);

    void
    setLabel(String name, CharSequence label);

    void showNextEpisode();

    void showEndCard();

    void setControlsVisible(boolean b);

    void setMuted(boolean enable);

    void resumePlayback();

    void showAds();

    void hideLoading();

    void hideProgress();

    void showProgress();

    void showSettings();

    void hideControls();

    void setTrackEnabled(String setting, boolean active);

    void resetPlayer();

    void onAnalyticsBundlesLoaded(List<? extends AnalyticsBundle> pends);

    void setSkipState(int skipIndex, boolean visible);

    void onSeek();

    boolean isCastAvailable();

    void dismissSettings();

    /** Shows an alert dialog under {@code tag} with one button; a non-zero {@code spannableTextResId} is its link text. */
    void showAlert(String tag, @StringRes int messageResId, @IdRes int buttonId, @StringRes int buttonTitleResId, @StringRes int spannableTextResId);

    /**
     * Passes 0 as spannableTextResId, so the alert gets no link text.
     */
    default void showAlert(String tag, @StringRes int messageResId, @IdRes int buttonId, @StringRes int buttonTitleResId) {
        showAlert(tag, messageResId, buttonId, buttonTitleResId, 0);
    }

    final class VideoPlayerViewDefaults {
        /** Calls showVideo, replacing the arguments whose bits are set in {@code defaultsMask} with their defaults. */
        public static void showVideo(VideoPlayerView videoPlayerView, String id, int position, @IdRes int iconDesc,
                                     @StringRes int nameDesc, @IdRes Integer startIconId, @StringRes Integer startPosition, int startIndex, @IdRes Integer endIconId,
                                     @StringRes Integer endPosition, int endIndex, Integer duration, int defaultsMask) {
            // Bits 0x10, 0x20, 0x80, 0x100 and 0x400 null out startIconId, startPosition,
            // endIconId, endPosition and duration. Bits 0x40 and 0x200 set startIndex and endIndex
            // to 1. Lower bits are ignored, so id, position, iconDesc and nameDesc always pass
            // through. Example: mask 0x50 sends a null startIconId and startIndex 1, keeping every
            // other argument.
            videoPlayerView.showVideo(id, position, iconDesc, nameDesc,
                    (defaultsMask & 0x10) != 0 ? null : startIconId,
                    (defaultsMask & 0x20) != 0 ? null : startPosition,
                    (defaultsMask & 0x40) != 0 ? 1 : startIndex,
                    (defaultsMask & 0x80) != 0 ? null : endIconId,
                    (defaultsMask & 0x100) != 0 ? null : endPosition,
                    (defaultsMask & 0x200) != 0 ? 1 : endIndex,
                    (defaultsMask & 0x400) != 0 ? null : duration);
        }
    }
}
