/*
 * Binds a content link to a tile: bind keeps the link, realizes it once and writes its title, then
 * loads the realized item's tile image or falls back to the default drawable.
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
 * A show tile of a row with a timeline: the tile image with the show's title under it.
 */
class FeaturedShowItemView(context: Context) : DordaViaView(context, null) {

    override var dordaVia: ContentLink? = null

    override val imageView: ImageView?
        get() = findViewById(R.id.dordavia_image)

    override val selectionBorderView: View?
        get() = findViewById(R.id.dordavia_selection_border)

    init {
        inflate(context, R.layout.view_dordavia_show, this)
        setupImageClip(context)
    }

    override fun bind(linkable: ContentLink, suppressedBadges: List<Badge>) {
        dordaVia = linkable
        val item = linkable.realize()
        // The title stays visible even when realize gives null; its text is then empty.
        findViewById<TextView>(R.id.dordavia_text_title)?.apply {
            text = item?.title
            visibility = View.VISIBLE
        }
        // Cancelling before the default is set keeps an earlier Picasso load into this view from
        // replacing it later.
        item?.tileImage?.let { loadImage(it, false) } ?: run {
            imageView?.let { Picasso.get().cancelRequest(it) }
            imageView?.setImageResource(R.drawable.bg_tile_default)
        }
    }
}
