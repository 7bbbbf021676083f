/*
 * Handles taps on the detail fragment's share icons by building a share event for the fragment's
 * channel and posting it through the app.
 */
package livetv

import android.view.View
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.model.ShareType

class ShareClickListener(private val fragment: LiveChannelDetailFragment, private val platform: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Platform 0 means Facebook, and every other value, including 1, means Twitter.
        when (platform) {
            0 -> {
                val NO_VALUE = ""
                // Fragment fields are read at tap time, so the latest setContent values are used.
                // A missing channel or vanity path shares an empty target.
                val target = fragment.channel?.vanityPath ?: NO_VALUE
                OnDemandApp.postEvent(LiveChannelDetailFragment.buildShareEvent(ShareType.FACEBOOK, target, fragment.analyticsBundles ?: emptyList(), fragment.extraAnalyticsBundles ?: emptyList()))
            }
            else -> {
                val NO_VALUE = ""
                val target = fragment.channel?.vanityPath ?: NO_VALUE
                OnDemandApp.postEvent(LiveChannelDetailFragment.buildShareEvent(ShareType.TWITTER, target, fragment.analyticsBundles ?: emptyList(), fragment.extraAnalyticsBundles ?: emptyList()))
            }
        }
    }
}
