/*
 * Shows one content tile. It loads the realized link's tile image when one is present and
 * otherwise clears the image, then hides the favourite overlay on every bind.
 */
package marketing.optin

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import images.loadImageUrl
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.phone.android.R

class TinderShowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val favouriteOverlay: View = itemView.findViewById(R.id.tinder_favourite_overlay)
    private val tinderImage: ImageView = itemView.findViewById(R.id.tinder_image)

    init {
        // Clips the tile's content to its view outline.
        itemView.clipToOutline = true
    }

    fun bind(contentLink: ContentLink) {

        val item = contentLink.realize()
        val tileSource = item?.tileImage?.src
        if (tileSource.isNullOrBlank()) {
            // Disposing the pending image request stops a recycled holder from later receiving the
            // previous item's image; then the drawable is cleared.
            tinderImage.dispose()
            tinderImage.setImageDrawable(null)
        } else {
            tinderImage.loadImageUrl(tileSource)
        }

        // Resetting the overlay on every bind stops a recycled view from keeping it visible.
        favouriteOverlay.visibility = View.GONE
    }

}
