/*
 * Hosts the React Native "handset" screen on a Widevine-enabled activity and decides when to show
 * the splash video dialog. onCreate and a launcher relaunch while paused raise the request, and
 * onPause and onResume track whether the activity is paused. onResume shows the dialog and then
 * clears the request, so each request shows it once. Touch events are dispatched as copies.
 */
package com.symenex

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.view.MotionEvent
import androidx.core.view.WindowCompat
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.symenex.splash.VideoDialogFragment
import com.symenex.startup.StartupTimeModule
import drm.DrmReactActivity
import media.MediaConstants
import org.wonday.orientation.OrientationActivityLifecycle

class MainActivity : DrmReactActivity(MediaConstants.WIDEVINE_UUID) {
  /**
   * Set by onCreate, or by a launcher relaunch while paused; onResume clears it once it has been
   * handled.
   */
  private var shouldShowVideoDialog: Boolean = false
  private var isPaused: Boolean = false
  private var isColdStart: Boolean = true

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)
  }

  override fun getMainComponentName(): String {
    return "handset"
  }

  override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
    if (ev == null) return super.dispatchTouchEvent(null)

    val sanitizedEvent = MotionEvent.obtain(ev)
    return try {
      super.dispatchTouchEvent(sanitizedEvent)
    } finally {
      // Recycling in finally returns the copy to the pool even if dispatch throws, and the
      // caller's event is left untouched.
      sanitizedEvent.recycle()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    WindowCompat.setDecorFitsSystemWindows(window, false)

    // The superclass receives null instead of the saved bundle, so it starts without restored
    // state.
    super.onCreate(null)
    isColdStart = true
    shouldShowVideoDialog = true

    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      registerActivityLifecycleCallbacks(OrientationActivityLifecycle.getInstance())
    }
    com.iterable.iterableapi.IterableApi.setContext(this)

    isPaused = false
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    setIntent(intent)

    // Only a launcher relaunch that arrives while the activity is paused asks for the video to
    // replay.
    val isLauncherCategory =
      Intent.ACTION_MAIN == intent.action &&
      intent.hasCategory(Intent.CATEGORY_LAUNCHER)

    // For a paused activity onNewIntent runs before onResume, so the onResume that follows sees
    // the flag set here.
    if (isLauncherCategory && isPaused) {
      shouldShowVideoDialog = true
    }
  }

  override fun onPause() {
    super.onPause()

    isPaused = true
  }

  override fun onRestoreInstanceState(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
    super.onRestoreInstanceState(savedInstanceState, persistentState)
    isColdStart = savedInstanceState?.getBoolean(IS_COLD_START) ?: false
  }

  override fun onResume() {
    super.onResume()
    isPaused = false

    StartupTimeModule.markApplicationWillEnterForeground()

    // Example: after onCreate both flags are true, so the dialog shows and both flags are cleared;
    // a later plain resume returns here.
    if (!isColdStart && !shouldShowVideoDialog) return // resume without replaying the video

    // The tag lookup stops a second dialog from being added while one is still attached.
    if (supportFragmentManager.findFragmentByTag("VideoDialogFragment") == null) {
      VideoDialogFragment.newInstance().show(supportFragmentManager, "VideoDialogFragment")
    }

    isColdStart = false
    shouldShowVideoDialog = false
  }

  override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
    super.onSaveInstanceState(outState, outPersistentState)

    outState.putBoolean(IS_COLD_START, isColdStart)
  }

  companion object {
    const val IS_COLD_START = "IS_COLD_START"
  }
}
