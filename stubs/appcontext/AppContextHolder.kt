package appcontext

import android.content.Context

/**
 * Stand-in for the ad SDK's application-context holder (the SDK is not served): keeps the
 * application context that its androidx.startup initializer hands over.
 */
object AppContextHolder {
    private var context: Context? = null

    fun setup(context: Context) {
        this.context = context
    }

    fun get(): Context = checkNotNull(context) { "AppContextHolder.setup was not called" }
}
