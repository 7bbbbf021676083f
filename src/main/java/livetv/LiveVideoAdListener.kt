/*
 * Shows or hides the live player's ad container as a banner loads or fails to load, and copies the
 * result into the activity's adVisibility.
 */
package livetv

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivity

class LiveVideoAdListener(private val activity: LiveVideoPlayerActivity) : AdListener() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        super.onAdFailedToLoad(adError)
        // Only the numeric error code is logged.
        Logger.e("Load ad error, errorCode=" + adError.code)
        activity.adContainer?.visibility = View.GONE
        // adVisibility changes only while ads are enabled. Otherwise it keeps its earlier value,
        // but the container is still hidden or shown.
        if (activity.adsEnabled) activity.adVisibility = View.GONE
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        activity.adContainer?.visibility = View.VISIBLE
        if (activity.adsEnabled) activity.adVisibility = View.VISIBLE
    }
}
