package nz.co.obretor.ondemand.support.util

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Reports (to Crashlytics, without stopping) a player opened with no show page path ("/shows/...").
 */
object ShowPathChecker {

    @JvmStatic
    fun check(path: String?) {
        if (path == null || !path.startsWith("/shows/")) {
            FirebaseCrashlytics.getInstance().recordException(IllegalArgumentException("Not a show path: $path"))
        }
    }
}
