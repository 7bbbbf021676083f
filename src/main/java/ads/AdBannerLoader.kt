/*
 * Creates ad banner views at a fixed size from an optional advertising configuration, and keeps
 * every view it creates in a public set.
 */
package ads

import app.util2.AdBannerFactory
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.Advertising

class AdBannerLoader(val advertising: Advertising?, val adSize: AdSize) {

    val adViews = HashSet<AdManagerAdView>()

    /**
     * Returns null when advertising is null or when the factory yields no view. Only views that
     * were actually created are added to adViews.
     */
    fun createAdView(listener: AdListener?) : AdManagerAdView? {
        advertising?.let {
            val adView = AdBannerFactory.createAdView(OnDemandApp.instance, it, adSize, listener)
            adView?.let {
                adViews.add(it)
                return adView
            }
        }
        return null
    }

}
