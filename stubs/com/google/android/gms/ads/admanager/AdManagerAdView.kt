package com.google.android.gms.ads.admanager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError

/**
 * Stand-in for Google Mobile Ads' Ad Manager banner view (play-services-ads can't be had here). An
 * empty FrameLayout: with no ad server every [loadAd] ends in "no fill", reported to [adListener]
 * on the main thread after the call returns.
 */
class AdManagerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var adUnitId: String? = null
    var adListener: AdListener? = null

    private var adSizes: List<AdSize> = emptyList()
    private var destroyed = false
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setAdSizes(vararg sizes: AdSize) {
        adSizes = sizes.toList()
    }

    /** Starts a request; it always fails with no fill unless the view is destroyed first. */
    fun loadAd(request: AdManagerAdRequest) {
        if (destroyed) return
        mainHandler.post {
            if (!destroyed) adListener?.onAdFailedToLoad(LoadAdError(ERROR_CODE_NO_FILL, "No fill."))
        }
    }

    /** Nothing refreshes without an ad server, so there is nothing to hold back. */
    fun pause() {}

    fun resume() {}

    /** Drops pending reports and the listener; the view loads nothing afterwards. */
    fun destroy() {
        destroyed = true
        mainHandler.removeCallbacksAndMessages(null)
        adListener = null
    }

    private companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
