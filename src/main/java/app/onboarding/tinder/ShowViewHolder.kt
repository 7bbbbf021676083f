/*
 * Binds one show tile, taking its image and content description from the realized ContentLink. An
 * overlay is visible while the link is in the presenter's selectedItems. Tapping the tile toggles
 * that membership, refreshes the overlay and asks the presenter to relabel the button.
 */
package app.onboarding.tinder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import images.loadImageUrl
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.phone.android.R

class ShowViewHolder(itemView: View, private val presenter: TinderPresenter) : RecyclerView.ViewHolder(itemView) {
    companion object {
        const val DEFAULT_VISIBILITY = View.VISIBLE
    }

    private val image = itemView.findViewById<ImageView>(R.id.tinder_image)
    private val favouriteOverlay = itemView.findViewById<ImageView>(R.id.tinder_favourite_overlay)

    init {
        itemView.clipToOutline = true
    }

    fun bind(contentLink: ContentLink) {
        // realize() may return null. In that case the image and content description are cleared.
        val module = contentLink.realize()

        val src = module?.tileImage?.src
        if (src.isNullOrBlank()) {
            // Holders are reused, so a pending load is cancelled and the old drawable cleared;
            // otherwise a tile without an image could keep a previous show's picture.
            image.dispose()
            image.setImageDrawable(null)
        } else {
            image.loadImageUrl(src)
        }
        itemView.contentDescription = module?.title

        val visibility = when (presenter.selectedItems.contains(contentLink)) {
            true -> DEFAULT_VISIBILITY
            false -> View.INVISIBLE
        }

        favouriteOverlay.visibility = visibility
        itemView.setOnClickListener {
            // toggle the show's selection
            if (!presenter.selectedItems.remove(contentLink)) {
                presenter.selectedItems.add(contentLink)
            }
            favouriteOverlay.visibility = if (presenter.selectedItems.contains(contentLink)) DEFAULT_VISIBILITY else View.INVISIBLE
            presenter.updateButtonLabel()
        }
    }
}
