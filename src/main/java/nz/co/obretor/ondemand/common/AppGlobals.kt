package nz.co.obretor.ondemand.common

import java.util.Locale
import okhttp3.OkHttpClient

/**
 * A container to hold global references to commonly used properties
 */
object AppGlobals {
    lateinit var application: AppContext
    lateinit var okHttpClient: OkHttpClient
    var secondaryHttpClient: OkHttpClient? = null
    var isTablet = false
    /** Whether the app runs as its alternate app (the search screen then asks for that app's popular list). */
    var alternateMode = false
    var isTv = false
    /** Set when an HDMI output went away while playing (HdmiListener), until one comes back. */
    var hdmiRestorePending = false

    fun isHdmiRestorePending(): Boolean = hdmiRestorePending

    /**
     * Return user agent
     */
    fun getUserAgent(): String {
        return if (isTv) {
            // TV keeps only the first two version parts, each parsed as Int so leading zeros drop:
            // "3.05.1" gives "androidtv/3.5". A non-numeric part throws NumberFormatException.
            val versionName = application.versionName.split(".").take(2).joinToString(".") { it.toInt().toString() }
            String.format(Locale.getDefault(), "androidtv/%s", versionName)
        } else {
            val versionName = application.versionName
            application.refresh()
            // Gives e.g. "androidtablet/3.05.1.1216", with the full version name left unparsed.
            String.format(
                    Locale.getDefault(),
                    "android%s/%s.%d",
                    if (isTablet) "tablet" else "phone",
                    versionName,
                    1216
            )
        }
    }

    val platform: String
        get() = if (isTv) "androidtv" else "android"

    val isSignedIn: Boolean
        get() = application.isLoggedIn


    fun getPreferences(): Preference {
        return application.config
    }
}
