/*
 * Builds an ad banner view from an Advertising model and starts loading it. createAdView returns
 * null unless both the ad unit path and the targeting map are present. Otherwise it configures an
 * AdManagerAdView and copies the URL-decoded targeting into an extras bundle. It then sets the
 * SDK-wide test device configuration, adds a publisher-provided ID when the user has one, and
 * calls loadAd before returning the view, which the caller must attach to a layout.
 */
package app.util2

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.welveza.core4.extensions.isNotNullOrBlank
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.model.Advertising
import java.net.URLDecoder

object AdBannerFactory {

    fun createAdView(context: Context, 
        advertising: Advertising?,
        adSize: AdSize,
        adListener: AdListener?): AdManagerAdView? {

        var resultView: AdManagerAdView? = null

        val adUnitPath = advertising?.adUnitPath
        val targeting = advertising?.targeting
        if (adUnitPath != null && targeting != null) {
            // The copy keeps the caller's map untouched, and LinkedHashMap keeps the source's
            // iteration order for the bundle.
            val mapTarget = LinkedHashMap(targeting)
            val testDevices = listOf("B3EEABB8EE11C2BE770B684D95219ECB" ,"CDF7D96EBA1B71C5C3D97DFAC1CB95B1")

            //create adView
            val adView = AdManagerAdView(context)

            adView.setAdSizes(adSize)
            adView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Marks each view with the time in milliseconds at which it was built.
            adView.tag = System.currentTimeMillis()
            adView.adUnitId = adUnitPath
            adView.isFocusable = false
            adView.adListener = adListener
            adView.visibility = View.VISIBLE

            val bundle = Bundle()

            // The default is added only when targeting lacks the key, and '.' becomes '-', so
            // 6.1.0 is sent as 6-1-0; a targeting entry with that key is written by the loop
            // instead.
            if (!mapTarget.containsKey("endpoint_version"))
                bundle.putString("endpoint_version", "6.1.0".replace('.', '-'))

            // Iterate through the map.
            for (entry in mapTarget.entries) {
                var value = entry.value
                try {
                    // A value that fails to decode keeps its raw text; a plus sign decodes to a
                    // space, so a+b becomes "a b".
                    value = URLDecoder.decode(value, "UTF-8") //decode message
                } catch (err: Exception) {
                }

                bundle.putString(entry.key, value)
            }

            // Configure the global settings via a RequestConfiguration.
            val requestConfiguration = RequestConfiguration.Builder()
                .setTestDeviceIds(testDevices).build()
            // The configuration is global to the ads SDK, so it applies to every later request in
            // the process, not only this banner.
            MobileAds.setRequestConfiguration(requestConfiguration)
            var request = AdManagerAdRequest.Builder()

            // The consumer profile's ppid wins, and the profile's consumer ID is the fallback.
            val userId = AppGlobals.application.userContext.getCurrentConsumerProfile()?.ppid ?: AppGlobals.application.userContext.getProfile().getConsumerId()
            if (userId.isNotNullOrBlank()) {
                request = request.setPublisherProvidedId(userId!!)
            }

            request.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
            val adRequest = request.build()
            adView.loadAd(adRequest)
            resultView = adView
        }

        return  resultView
    }
}
