// Stand-in for the vstb7 SDK's device defaults (the SDK runtime is not here): what the device itself tells of
// itself for an ad request (user agent, make, model, language, screen size), for fields a request leaves out.
package device

import android.content.res.Resources
import android.os.Build
import java.util.Locale

fun deviceInfoDefaults(): Map<String, String>? = Resources.getSystem().displayMetrics.let { screen ->
    mapOf("ua" to (System.getProperty("http.agent") ?: "Dalvik (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"),
        "make" to Build.MANUFACTURER, "model" to Build.MODEL, "language" to Locale.getDefault().language,
        "w" to screen.widthPixels.toString(), "h" to screen.heightPixels.toString())
}
