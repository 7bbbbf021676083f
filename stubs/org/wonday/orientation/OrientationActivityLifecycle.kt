package org.wonday.orientation

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Stand-in for react-native-orientation-locker's activity callbacks (an npm package, not here):
 * it keeps the activity that is in front, which the package's module reads for its orientation.
 */
class OrientationActivityLifecycle private constructor() : Application.ActivityLifecycleCallbacks {

  var currentActivity: Activity? = null
    private set

  override fun onActivityResumed(activity: Activity) {
    currentActivity = activity
  }

  override fun onActivityPaused(activity: Activity) {
    if (currentActivity === activity) currentActivity = null
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
  override fun onActivityStarted(activity: Activity) {}
  override fun onActivityStopped(activity: Activity) {}
  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
  override fun onActivityDestroyed(activity: Activity) {}

  companion object {
    private val instance = OrientationActivityLifecycle()

    @JvmStatic
    fun getInstance(): OrientationActivityLifecycle = instance
  }
}
