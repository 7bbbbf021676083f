/*
 * Holds an ad banner view with its target container and posts the banner's attachment to the main
 * thread once a container is set and the ad is ready.
 */
package app.home

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.google.android.gms.ads.admanager.AdManagerAdView
import nz.co.obretor.ondemand.model.Belt

class AdBannerHolder(val adBannerView: AdManagerAdView) : Belt() {
    var container: ViewGroup? = null
    var pendingShow = false
    var visible: Boolean? = null
    var ready = false

    @Synchronized fun showWhenReady() {
        // Acts only while visible is null or true; setting it false below blocks every later post
        // while it stays false.
        if ((visible == null) || (visible == true)) {
            if ((container != null) && ready) {
                visible = false
                val handler = Handler(Looper.getMainLooper())
                handler.post(UiActionRunnable(this, 0))
            }
            else {
                pendingShow = true
            }
        }
    }

}
