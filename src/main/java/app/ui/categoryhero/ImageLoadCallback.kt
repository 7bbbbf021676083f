package app.ui.categoryhero

import android.view.View
import com.squareup.picasso.Callback

/**
 * Picasso callback for the hero logo; only a failed load changes views.
 */
class ImageLoadCallback(val holder: CategoryHeroViewHolder) : Callback {
    override fun onSuccess() {
        // no-op: the logo is already visible
    }

    override fun onError(e: Exception) {
        // If image loading fails then show the text
        holder.title?.visibility = View.VISIBLE
        holder.logo?.visibility = View.GONE
    }
}
