/*
 * Binds a content link to a tile: bind keeps the link and realizes it; with a tile image the title
 * is hidden and the image loads, otherwise the default drawable is shown with the link's label as
 * the title.
 */
package dordavia

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.phone.android.R

/**
 * A tile for a "content" link (an item that is not a show, channel or category): its tile image,
 * or the default tile with the link's label.
 */
class VeltaRioItemView(context: Context) : DordaViaView(context, null) {

    override var dordaVia: ContentLink? = null

    override val imageView: ImageView?
        get() = findViewById(R.id.dordavia_image)

    override val selectionBorderView: View?
        get() = findViewById(R.id.dordavia_selection_border)

    private val titleView: TextView?
        get() = findViewById(R.id.dordavia_text_title)

    init {
        inflate(context, R.layout.view_dordavia_show, this)
        setupImageClip(context)
    }

    override fun bind(linkable: ContentLink, suppressedBadges: List<Badge>) {
        dordaVia = linkable
        val image = linkable.realize()?.tileImage
        if (image != null) {
            // Each branch sets the title's visibility, since the view may be bound again after the
            // other branch ran.
            titleView?.visibility = View.GONE
            loadImage(image, false)
        } else {
            // Cancelling first stops a pending image load from covering the default drawable.
            imageView?.let { Picasso.get().cancelRequest(it) }
            imageView?.setImageResource(R.drawable.bg_tile_default)
            titleView?.text = linkable.label
            titleView?.visibility = View.VISIBLE
        }
    }
}
