/*
 * Shows a banner ad on the phone home screen, reusing HomeController behaviour with its own
 * layout. loadAd does the work: it checks the current consumer profile, keeps one ad provider per
 * Advertising value, destroys the banner view from the previous load, then asks the provider for a
 * new view. That view's listener shows or hides the banner container once loading ends.
 */
package app.home

import android.os.Bundle
import android.view.View
import ads.AdBannerLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.Advertising
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.home.HomeController

class AdHomeController @JvmOverloads constructor(args: Bundle = Bundle()) : HomeController(args) {

    override fun getLayoutResId(): Int {
        return R.layout.controller_home_phone
    }

    private var adProvider: AdBannerLoader? = null

    override fun createAdProvider(advertising: Advertising?): AdBannerLoader? {
        return null
    }

    override fun loadAd(b: Advertising?) {
        val profile: ConsumerProfile? = OnDemandApp.instance.session().getCurrentConsumerProfile()
        // Because && binds tighter than ||, this returns when a profile exists and forbids
        // adverts, or when there is no Advertising; a null profile alone does not block ads.
        if (profile != null && !profile.allowedAdverts() || b == null) {
            return
        }
        // The provider is rebuilt when missing or when its advertising no longer equals b, after
        // pausing, destroying and clearing the old provider's views; if the activity is not a
        // BaseActivity it stays null and nothing further happens.
        if (adProvider == null || adProvider?.advertising != b) {
            adProvider?.run {
                val iterator = adViews.iterator()
                while (iterator.hasNext()) {
                    iterator.next().pause()
                }
                adViews.forEach {
                    it.destroy()
                }
                adViews.clear()
            }
            adProvider = (activity as? BaseActivity)?.createAdProvider(b, AdSize.BANNER)
        }

        adBanner?.let { banner ->
            adProvider?.run {
                val adView = banner.adBannerView
                // remove returns false for a view not tracked in adViews, so only a tracked
                // AdManagerAdView is destroyed here.
                if (adView is AdManagerAdView && adViews.remove(adView)) {
                    adView.destroy()
                }
            }
        }
        adProvider?.run {
            // Both callbacks read adBanner when they fire, so they act on whichever holder is
            // stored at that moment, not necessarily the one created below.
            val adListener: AdListener = object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    super.onAdFailedToLoad(error)
                    Logger.e("Load ad error, errorCode=${error.code}, adUnitPath=${b.adUnitPath}")
                    adBanner?.run {
                        ready = false
                        container?.visibility = View.GONE
                    }
                    adBanner = null
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    adBanner?.run {
                        ready = true
                        container?.visibility = View.VISIBLE
                    }
                    adBanner?.run {
                        showWhenReady()
                    }
                }
            }
            this.createAdView(adListener)?.run {
                adBanner = AdBannerHolder(this)
            }
        }
    }

    override fun onAdsCleared() {

    }
}
