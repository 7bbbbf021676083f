package nz.co.obretor.ondemand.play.utility

import android.content.Context
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel
import nz.co.obretor.ondemand.common.service.ServiceProvider2

/**
 * Keeps the content caches in step with the session: warmed up when a profile is set, dropped when
 * the session ends.
 */
class PlayUtilityManager private constructor() {

    /**
     * Loads the menu into the content cache in the background; a failure leaves it to load on
     * first use.
     */
    fun warmUp() {
        ServiceProvider2.getContentServiceBroker().getMenuItems(true).subscribe({}, {})
    }

    fun invalidate() {
        ServiceProvider2.getContentServiceBroker().clearCache()
    }

    /**
     * A page is shown: its analytics (v1 and v2) are tracked, as the page screens track theirs.
     */
    fun onPageShown(context: Context, page: BaseAnalyticsModel) {
        Segment.instance.track(context, page.analytics, false)
        Segment.instance.track(context, page.analyticsV2, true)
    }

    companion object {
        private val instance = PlayUtilityManager()

        @JvmStatic
        fun getInstance(): PlayUtilityManager = instance
    }
}
