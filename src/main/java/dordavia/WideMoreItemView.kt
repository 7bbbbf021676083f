/*
 * Binds a link to the closing tile: the tile background always goes in the image view, and the
 * title shows the link's label, or "More" when the label is null.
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
 * The "more" tile that ends a row of full-width tiles: the tile background with the link's
 * label.
 */
class WideMoreItemView(context: Context) : DordaViaView(context, null) {

    override var dordaVia: ContentLink? = null

    override val imageView: ImageView?
        get() = findViewById(R.id.dordavia_image)

    override val selectionBorderView: View?
        get() = findViewById(R.id.dordavia_selection_border)

    init {
        inflate(context, R.layout.view_dordavia_more, this)
        setupImageClip(context)
    }

    override fun bind(linkable: ContentLink, suppressedBadges: List<Badge>) {
        dordaVia = linkable
        // Going through Picasso also replaces any load still pending for this image view from an
        // earlier bind.
        Picasso.get().load(R.drawable.main_bg_tile).into(imageView)
        findViewById<TextView>(R.id.dordavia_more_title)?.text = linkable.label ?: "More"
    }
}
