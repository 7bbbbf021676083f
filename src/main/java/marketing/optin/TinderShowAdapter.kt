/*
 * Displays the presenter's content links as grid tiles. It reads the live contentLinks collection
 * on every call rather than holding a copy, and shows at most one row.
 */
package marketing.optin

import android.content.Context
import android.view.ViewGroup
import app.util2.inflateView
import dordavia.DordaViaSizes
import com.github.chuross.recyclerviewadapters.ItemAdapter
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.phone.android.R

class TinderShowAdapter(context: Context, val presenter: MarketingOptinPresenter)
    : ItemAdapter<ContentLink, TinderShowViewHolder>(context) {

    override fun getAdapterId() = 4

    override fun getItemCount(): Int {
        // tabletColumns applies only on a tablet in portrait with useTabletLayout set.
        var columns = DordaViaSizes.phoneColumns
        if(OnDemandApp.instance.isTablet && !OnDemandApp.instance.isLandscape() && DordaViaSizes.useTabletLayout) {
            columns = DordaViaSizes.tabletColumns
        }
        // Magic - if there are fewer items than columns don't try to show blank columns
        return Math.min(presenter.contentLinks.size, columns)
    }

    override fun getItemViewType(position: Int) = 1

    /**
     * elementAt walks the collection by index; positions stay within range because the count never
     * exceeds its size.
     */
    override fun get(position: Int) = presenter.contentLinks.elementAt(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TinderShowViewHolder {
        return TinderShowViewHolder(parent.inflateView(R.layout.view_tinder_show))
    }

    override fun onBindViewHolder(holder: TinderShowViewHolder, position: Int) {
        holder.bind(presenter.contentLinks.elementAt(position))
    }

}
