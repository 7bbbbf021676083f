/*
 * Shows one ad banner as a RecyclerView item and keeps the banner in step with the list and the
 * activity. When its view holder is created, the item takes advertising config from the advert or,
 * failing that, from the page, then builds an ad view into the item's LinearLayout and tracks it.
 * While attached to a RecyclerView it listens on the app event bus to pause or resume the tracked
 * ads, and on detach it destroys them all.
 */
package app.ads2

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.presenter.AnalyticsTracker
import app.presenter.PageSlotsHolder
import app.util2.AdBannerFactory
import com.github.chuross.recyclerviewadapters.ViewItem
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import org.greenrobot.eventbus.Subscribe
import appversion.ActivityLifecycleEvent
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.page.layout.ShowLayout
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ThirdPartyAdvert
import nz.co.obretor.ondemand.play.ui.page.PageFragment
import nz.co.obretor.ondemand.phone.android.R

class AdBannerItem(context: Context,
                   val advert: ThirdPartyAdvert,
                   val presenter: AnalyticsTracker) : ViewItem(context, R.layout.view_ad_container) {

    private val adViews = ArrayList<AdManagerAdView>()

    /* Public Methods */

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        OnDemandApp.instance.eventBus().register(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val vh =  super.onCreateViewHolder(parent, viewType)

        // Falls back to the page's advertising only when the slots holder is a PageSlotsHolder
        // whose presenter is a PageFragment.
        var advertising = advert.getAdvertising()
        if (advertising == null) {
            val slotsHolder = presenter.slotsHolder
            if (slotsHolder is PageSlotsHolder) {
                advertising = (slotsHolder.presenter as? PageFragment)?.page?.advertising
            }
        }

        // With no config, the holder is returned without an ad view.
        advertising ?: return vh

        val adView = AdBannerFactory.createAdView(context, advertising, AdSize.BANNER, object : AdListener() {

            override fun onAdFailedToLoad(p0: LoadAdError) {
                super.onAdFailedToLoad(p0)
                // Unable to load ad - hide ad banner
                parentAdapter?.remove(this@AdBannerItem)
            }
        })
        adView?.let {
            adViews.add(it)
            (vh.itemView as? LinearLayout)?.addView(it)
        }

        val layout = presenter.slotsHolder.layout

        // Movie shows get a top padding of padding_less and no bottom padding; left and right
        // padding are kept as they are.
        if (layout is ShowLayout) {
            val isMovie = layout.show?.isMovie() ?: false
            if (isMovie) {
                (vh.itemView as? LinearLayout)?.let { layout ->
                    val pl = layout.paddingLeft
                    val pr = layout.paddingRight
                    val pt = layout.resources.getDimensionPixelSize(R.dimen.padding_less)
                    layout.setPadding(pl, pt, pr, 0)
                }
            }

        }

        return vh
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        OnDemandApp.instance.eventBus().unregister(this)
        adViews.forEach { it.destroy() }
        adViews.clear()
    }

    @Subscribe
    fun onEvent(event: ActivityLifecycleEvent) {
        // State 2 pauses every tracked ad; any other state resumes them.
        if (event.state == 2) {
            adViews.forEach { it.pause() }
        } else {
            adViews.forEach { it.resume() }
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Stops tracking the view at child index 0 of the recycled holder; if that view is not a
        // tracked ad, the list is unchanged.
        adViews.remove((holder.itemView as? LinearLayout)?.getChildAt(0))
    }
}
