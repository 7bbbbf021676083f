/*
 * Plays one episode. The path comes from saved state or the launching intent, a player fragment is
 * attached or reused, and EpisodeViewModel loads the episode while this activity observes its
 * page, loading flag and open-fullscreen flag plus the player state. When a page arrives, showPage
 * either hands a live video to the live screen or starts playback once, gated by pendingLoad.
 * Fullscreen is entered or left through FullscreenEvent, rotation and the first PLAYING state, and
 * updateLayout resizes the containers for the current mode. wasPlaying is recorded on pause so
 * playback restarts when the activity resumes.
 */
package nz.co.obretor.ondemand.ui.video.ondemand;

import androidx.lifecycle.ViewModelProvider;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brightcove.player.view.BrightcoveVideoView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.phone.android.R;
import nz.co.obretor.ondemand.common.events.NavigateEvent;
import nz.co.obretor.ondemand.events.FullscreenEvent;
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem;
import nz.co.obretor.ondemand.play.model.embedded.Show;
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo;
import nz.co.obretor.ondemand.play.model.page.Page;
import nz.co.obretor.ondemand.play.model.page.layout.Layout;
import nz.co.obretor.ondemand.play.model.page.layout.ShowEpisodeLayout;
import nz.co.obretor.ondemand.play.utility.PlayUtilityManager;
import nz.co.obretor.ondemand.support.util.ShowPathChecker;
import nz.co.obretor.ondemand.ui.util.LayoutSizer;
import nz.co.obretor.ondemand.ui.video.BaseVideoPlayerActivity;
import nz.co.obretor.ondemand.viewmodel.EpisodeViewModel;
import nz.co.obretor.ondemand.viewmodel.PlayerStateViewModel;

import org.greenrobot.eventbus.Subscribe;

public final class VideoPlayerActivity extends BaseVideoPlayerActivity {

  /**
   * All of these except initialRotationHandled are written to the saved state; isLandscape is
   * restored even when no path was saved.
   */
  private boolean isLandscape, isFullscreen, handledError, didGoIntoFullscreenOnRotate;
  /**
   * pendingLoad starts true and is cleared by the first startPlayback that sees a page, so
   * onPageShown and showVideoPlayer run once per activity instance; initialRotationHandled plays
   * the same role for handleInitialRotation.
   */
  private boolean autoPlay, hasPlayback, initialRotationHandled, pendingLoad;
  /**
   * When true, the next PLAYING state pauses the view instead of refreshing the UI, and the flag
   * is cleared.
   */
  private boolean requestPauseOnStart;
  /**
   * Set from the view in onPauseVideo and set true by onPlaying; onActivityResumed reads it to
   * restart playback.
   */
  private boolean wasPlaying;

  private Page page;
  private Show videoInfo;
  private FrameLayout videoContainer;
  private ShowVideo embeddedVideo;

  private EpisodeViewModel episodeViewModel;
  private PlayerStateViewModel playerStateViewModel;
  private VideoPlayerFragment playerFragment;

  private Handler handler;
  private String showPath;
  private int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;


  @Override
  protected void onCreate(Bundle instance) {

    setContentView(R.layout.activity_video);

    super.onCreate(instance);
    disableAutoRotateToLandscape = false;
    didGoIntoFullscreenOnRotate = false;
    handledError = false;
    autoPlay = true;
    requestPauseOnStart = false;
    handler = new Handler();
    initialRotationHandled = false;
    pendingLoad = true;

    // The flags are restored only when a path was saved, so a bundle without "showPath" leaves the
    // defaults above and falls back to a null path.
    if (instance != null) {
      showPath = instance.getString("showPath", null);
      if (showPath != null) {
        isFullscreen = instance.getBoolean("isFullscreen", false);
        disableAutoRotateToLandscape = instance.getBoolean("disableAutoRotateToLandscape", false);
        handledError = instance.getBoolean("handledError", false);
        didGoIntoFullscreenOnRotate = instance.getBoolean("didGoIntoFullscreenOnRotate", false);
        autoPlay = instance.getBoolean("autoPlay", true);
        requestPauseOnStart = instance.getBoolean("requestPauseOnStart", false);
        wasPlaying = instance.getBoolean("wasPlaying", false);
      }
      isLandscape = instance.getBoolean("isLandscape", false);
    } else {

      // A fresh launch takes the path from the intent and the orientation from the app.
      showPath = getIntent().getStringExtra("key.path");

      isLandscape = OnDemandApp.getInstance().isLandscape();
    }

    FirebaseCrashlytics.getInstance().log(String.format("Loading Episode %s", showPath));

    hasPlayback = OnDemandApp.getInstance().getPlaybackState().isAvailable();

    videoContainer = findViewById(R.id.videoactivity_video_container);

    final FragmentManager fm = getSupportFragmentManager();
    // Looking the fragment up by tag reuses the one the FragmentManager restored after recreation
    // instead of adding a second player to the container.
    playerFragment = (VideoPlayerFragment) fm.findFragmentByTag("frag.video.player");
    if (playerFragment == null) {
      playerFragment = VideoPlayerFragment.newInstance();
      fm.beginTransaction()
        .add(R.id.videoactivity_video_container, playerFragment, "frag.video.player")
        .commitAllowingStateLoss();
    }

    // The container stays hidden until showVideoPlayer makes it visible once the page has loaded.
    hideVideoChrome();

    playerStateViewModel =
      new ViewModelProvider(this).get(PlayerStateViewModel.class);

    episodeViewModel = new ViewModelProvider(this).get(EpisodeViewModel.class);

    boolean openLivePlayer = getIntent().getBooleanExtra("key.openfs", false);
    ShowPathChecker.check(showPath);
    // The load starts before the observers are attached; LiveData hands the latest value to a new
    // observer, so an early result is still delivered.
    episodeViewModel.loadEpisode(showPath, openLivePlayer);

    episodeViewModel.getContent().observe(this, this::showPage);
    episodeViewModel.getLoading().observe(this, this::handleStreamFlag);
    episodeViewModel.getOpenFullscreen().observe(this, this::handleSecondaryFlag);
    playerStateViewModel.getState().observe(this, this::handlePlayerState);
  }

  /**
   * A non-episode layout skips extraction and reuses any embeddedVideo set earlier; an episode
   * whose media is not a ShowVideo stops here, and a live video is handed to the live screen
   * instead of playing.
   */
  private void showPage(Page p) {
    if (p == null) {
      return;
    }

    page = p;
    final Layout layout = p.getLayout();
    if (layout instanceof ShowEpisodeLayout) {
      final BaseMediaItem content = ((ShowEpisodeLayout) layout).getVideo().getEmbeddedVideo();
      if (content instanceof ShowVideo) {
        embeddedVideo = (ShowVideo) content;
        if (embeddedVideo.isLive()) {
          openLiveVideo();
          return;
        }
      } else {
        return;
      }
    }

    if (embeddedVideo == null) {
      return;
    }

    videoInfo = embeddedVideo.getShow();
    startPlayback();
  }

  /**
   * Truth table: not loading and no fullscreen request hides the spinner; a pending fullscreen
   * request shows the fullscreen spinner whether or not loading; otherwise the normal spinner
   * shows.
   */
  private void handleStreamFlag(Boolean streamLoading) {
    if (streamLoading == null) {
      return;
    }

    if (!streamLoading && !episodeViewModel.getOpenFullscreen().getValue()) {
      hideLoading();
    } else if (episodeViewModel.getOpenFullscreen().getValue()) {
      showFullscreenLoading();
    } else {
      showLoading();
    }
  }

  /**
   * Only hides the spinner when both flags are false; a true value changes nothing.
   */
  private void handleSecondaryFlag(Boolean show) {
    if (!show && !episodeViewModel.getLoading().getValue()) {
      hideLoading();
    }
  }

  /**
   * VIDEO_END turns autoPlay off after onVideoEnded runs, and LOADING resizes the containers.
   */
  private void handlePlayerState(final PlayerStateViewModel.PlayerUIState status) {
    switch (status) {
      case VIDEO_END:
        onVideoEnded();
        autoPlay = false;
        break;
      case PLAYING:
        onPlaying();
        break;
      case LOADING:
        updateLayout();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putBoolean("isLandscape", isLandscape);
    outState.putBoolean("isFullscreen", isFullscreen);
    outState.putBoolean("disableAutoRotateToLandscape", disableAutoRotateToLandscape);
    outState.putBoolean("handledError", handledError);
    outState.putBoolean("didGoIntoFullscreenOnRotate", didGoIntoFullscreenOnRotate);
    outState.putBoolean("autoPlay", autoPlay);
    outState.putBoolean("requestPauseOnStart", requestPauseOnStart);
    outState.putBoolean("wasPlaying", wasPlaying);
    // onCreate restores the other flags only when this key is present.
    outState.putString("showPath", showPath);
  }

  /**
   * Closes the activity directly rather than using the default back handling.
   */
  @Override
  public void onBackPressed() {
    finish();
  }

  private void hideVideoChrome() {
    videoContainer.setVisibility(View.GONE);
    getSupportActionBar().hide();
  }

  /**
   * Reached from startPlayback after pendingLoad is cleared, so the startPlayback call at the end
   * returns at once. The action bar comes back only when neither the view model's fullscreen flag
   * nor isFullscreen is set.
   */
  private void showVideoPlayer() {
    handleInitialRotation();
    updateLayout();
    hideLoading();

    videoContainer.setVisibility(View.VISIBLE);

    if (!episodeViewModel.getOpenFullscreen().getValue() && !isFullscreen) {
      getSupportActionBar().show();
    }

    startPlayback();
  }

  /**
   * Runs once, and only while not fullscreen; passing whether the page has advertising means the
   * spinner is hidden only for a page without advertising whose load has finished.
   */
  private void handleInitialRotation() {
    if (!isFullscreen && !initialRotationHandled) {
      initialRotationHandled = true;

      handleSecondaryFlag(page.getAdvertising() != null);
    }
  }

  private void startPlayback() {
    if (pendingLoad && page != null) {
      pendingLoad = false;
      PlayUtilityManager.getInstance().onPageShown(this, page);
      showVideoPlayer();
    }
  }

  /**
   * Posts a navigation event to the live video screen carrying the same path.
   */
  private void openLiveVideo() {
    final Bundle args = new Bundle();
    args.putString("key.path", showPath);
    final NavigateEvent event = NavigateEvent.Companion.createFrom(NavigateEvent.Screen.LIVE_VIDEO, null);
    event.setExtras(args);
    event.addFlag(2);
    event.addFlag(16);
    OnDemandApp.postEvent(event);
  }

  @Override
  protected void resumeVideo() {
    if (playerFragment != null) {
      playerFragment.play();
    }
  }

  /**
   * Pauses the controller rather than tearing down the fragment.
   */
  @Override
  protected void releaseVideoPlayer() {
    if (playerFragment != null && playerFragment.getPlaybackController() != null) {
      playerFragment.getPlaybackController().pause();
    }
  }

  /**
   * When the app asks for a reload, a new fragment replaces the old one under the same tag and the
   * last episode is loaded again. A phone in landscape whose player options are marked fullscreen
   * then re-enters fullscreen before super.onResume runs.
   */
  @Override
  protected void onResume() {

    if (OnDemandApp.getInstance().shouldReloadPlayer()) {
      final boolean openLivePlayer = getIntent().getBooleanExtra("key.openfs", false);

      final FragmentManager manager = getSupportFragmentManager();
      playerFragment = VideoPlayerFragment.newInstance();
      manager.beginTransaction()
        .replace(R.id.videoactivity_video_container, playerFragment, "frag.video.player")
        .commitAllowingStateLoss();

      // Re-load last episode (if any)
      episodeViewModel.loadEpisode(showPath, openLivePlayer);
    }

    if (!OnDemandApp.getInstance().isTablet() && OnDemandApp.getInstance().isLandscape()
      && playerFragment.getPlayerOptions().fullscreen) {
      playerFragment.enterFullscreen();
    }

    refreshPlayerUi();

    super.onResume();
  }

  @Override
  protected void onPauseVideo() {
    super.onPauseVideo();

    // Captured before this method pauses the controller, so the value reflects playback just
    // before the pause.
    wasPlaying = getVideoView() != null && getVideoView().isPlaying();

    if (playerFragment.getPlaybackController() != null) {
      playerFragment.getPlaybackController().pause();
    }
  }

  /**
   * Does nothing without a video view; otherwise signals the view and restarts playback that was
   * running at pause time.
   */
  @Override
  public void onActivityResumed() {
    super.onActivityResumed();

    BrightcoveVideoView view = getVideoView();
    if (view != null) {
      view.getEventEmitter().emit("activityResumed");
      if (wasPlaying) {
        playerFragment.play();
      }
    }
  }

  /**
   * Locks portrait so the screen leaves landscape, then after 5000 ms restoreOrientation returns
   * to sensor rotation. It resets both fullscreen flags, shows the header again only if it has
   * children, and tells the view it left fullscreen.
   */
  private void exitFullscreen() {
    manualFullscreen = false;

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

    // Switch back to sensor orientation after a delay so the portrait lock does not stay
    if (videoContainer != null) {
      videoContainer.postDelayed(() -> restoreOrientation(), 5000);
    }

    didGoIntoFullscreenOnRotate = false;
    isFullscreen = false;
    playerFragment.getPlayerOptions().fullscreen = false;

    handleInitialRotation();

    if (headerContainer != null && headerContainer.getChildCount() != 0) {
      headerContainer.setVisibility(View.VISIBLE);
    }

    exitFullscreenMode();
    BrightcoveVideoView view = getVideoView();
    if (view != null) {
      view.getEventEmitter().emit("didExitFullScreen");
    }
  }

  private void restoreOrientation() {
    // Skipped when the activity is closing, or when sensor landscape was requested during the
    // delay, such as by a new manual fullscreen.
    if (!isFinishing() && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
  }

  /**
   * Repeated calls return early. Only a manual fullscreen locks landscape; a rotation-driven one
   * keeps the current orientation setting.
   */
  private void enterFullscreen() {
    if (isFullscreen) {
      return;
    }

    isFullscreen = true;
    playerFragment.getPlayerOptions().fullscreen = true;

    if (headerContainer != null) {
      headerContainer.setVisibility(View.GONE);
    }

    if (manualFullscreen) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    enterFullscreenMode();
    updateLayout();

    BrightcoveVideoView view = getVideoView();
    if (view != null) {
      view.getEventEmitter().emit("didEnterFullScreen");
    }
  }

  private void updateLayout() {

    // Example, tablet in landscape, not fullscreen: screenWidth 2000 px at density 2 gives 2000 -
    // 760 = 1240 px wide; at screenWidth 1000 the result 240 is raised to the 600 px floor. The
    // height then follows heightForWidth.
    final LayoutSizer.LayoutDimensions dimensions = LayoutSizer.calculate(this, isFullscreen);
    headerContainer.getLayoutParams().width = dimensions.width;

    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) videoContainer.getLayoutParams();

    if (isFullscreen) {

      params.width = dimensions.screenWidth;
      params.height = dimensions.screenHeight;
      params.setMargins(0, 0, 0, 0);

      videoContainer.requestLayout();

    } else {

      // Computed up front but used only by the phone and portrait branch.
      int height = dimensions.heightForWidth(dimensions.width);

      View view = playerFragment.getView();

      if (view != null) {
        ViewGroup.LayoutParams playerParams = view.getLayoutParams();
        if (OnDemandApp.getInstance().isTablet() && isLandscape) {

          int padding = getResources().getDimensionPixelSize(R.dimen.padding_extra);
          params.setMargins(padding, padding, 0, padding);

          params.width = Math.max(600,
            dimensions.screenWidth - (int) (((float) 380) * OnDemandApp.getInstance().screenDensity()));
          params.height = dimensions.heightForWidth(params.width);
        } else {
          params.setMargins(0, 0, 0, 0);
          params.width = dimensions.width;
          params.height = height;

        }

        // The player view fills whatever size the container was given.
        playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      }
    }
  }

  @Override
  protected void onPlayerStatusChanged(boolean active) {

  }

  public void onPlaying() {
    wasPlaying = true;

    if (requestPauseOnStart) { // Pause when the video start should be deferred
      requestPauseOnStart = false;
      BrightcoveVideoView view = getVideoView();
      if (view != null) {
        view.pause();
      }
    } else {
      autoPlay = true;
      refreshPlayerUi();
    }

    // Go into fullscreen when flagged by the view model or when a tablet is in landscape
    if (episodeViewModel.getOpenFullscreen().getValue()
      || (OnDemandApp.getInstance().isTablet() && isLandscape)) {

      if (OnDemandApp.getInstance().isTablet() && isLandscape) {
        didGoIntoFullscreenOnRotate = true;
      }

      enterFullscreen();
      // Clearing the flag makes the view model's fullscreen request apply to one start only.
      episodeViewModel.clearOpenFullscreen();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Changes are ignored before the page and show are known, and portrait changes are ignored
    // while in manual fullscreen.
    if (videoInfo == null || page == null || (manualFullscreen &&
      newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
      return;
    }

    isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

    if (isLandscape && !isFullscreen) {
      playerFragment.enterFullscreen();
    }

    // isFullscreen is cleared before the fragment is told to leave fullscreen.
    if (!isLandscape && isFullscreen) {
      isFullscreen = false;
      playerFragment.exitFullscreen();
    }
  }

  /**
   * Returns null when no fragment is attached.
   */
  private BrightcoveVideoView getVideoView() {
    if (playerFragment != null) {
      return playerFragment.getVideoView();
    }

    return null;
  }

  /**
   * Routes fullscreen requests from the event bus; repeated enter requests are absorbed by
   * enterFullscreen's guard, while exit always reruns.
   */
  @Subscribe
  public void onEvent(final FullscreenEvent event) {
    if (event.fullscreen) {
      enterFullscreen();
    } else {

      exitFullscreen();
    }
  }

}
