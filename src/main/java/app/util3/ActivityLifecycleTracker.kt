/*
 * Tracks the resumed activity through a weak reference, so the activity can still be collected,
 * and clears it when that activity stops; the other lifecycle callbacks do nothing. A resume with
 * no tracked activity, whose intent carries opened_from_notf set true, cancels every notification
 * first.
 */
package app.util3

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    @JvmField
    var currentActivity: WeakReference<Activity>? = null

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        if (currentActivity == null && activity.intent.getBooleanExtra(
                "opened_from_notf",
                false
            )
        ) {
            (activity.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()
        }
        currentActivity = WeakReference(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        currentActivity?.let {
            // The identity check keeps a late stop from an earlier activity, arriving after the
            // next one resumed, from clearing the newer reference.
            if (it.get() === activity) {
                currentActivity = null
            }
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
