package callbacks

import android.view.View
import com.squareup.picasso.Callback
import nz.co.obretor.ondemand.ui.viewadapters.shows.ShowHeroViewItem

/**
 * Hides a show hero's brand logo when it fails to load, so that it takes no room.
 */
class BrandLogoCallback(private val owner: ShowHeroViewItem) : Callback {
    override fun onSuccess() {}

    override fun onError(e: Exception) {
        owner.ivBrand.visibility = View.GONE
    }
}
