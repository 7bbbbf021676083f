/*
 * Shows a show or movie tile: the realized item's tile image when there is one, otherwise the
 * default tile background with the title. bind realizes the link and hands the item to
 * setRealizedDordaVia, which takes one of two image paths. Sports and competitions use their first
 * image of type tile, loaded directly with TileImageCallback; other items go through the base
 * loadImage. The title is set on every bind but is only shown when there is no image or the load
 * fails.
 */
package nz.co.obretor.ondemand.support.widget.tiles

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import dordavia.DordaViaView
import dordavia.TileImageCallback
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.model.embedded.Competition
import nz.co.obretor.ondemand.common.model.embedded.Sport
import nz.co.obretor.ondemand.phone.android.R

/**
 * A show (or movie) tile: its tile image, or the default tile with its title.
 */
class ShowDordaViaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, val isMovie: Boolean = false) : DordaViaView(context, attrs) {
    override val imageView: ImageView? get() = findViewById<ImageView>(R.id.dordavia_image)

    override val selectionBorderView: View get() = findViewById<View>(R.id.dordavia_selection_border)

    override var dordaVia: ContentLink? = null

    private val titleView: TextView?

    init {
        // Inflation comes first so that setupImageClip and the title lookup find their views.
        inflate(context, R.layout.view_dordavia_show, this)

        setupImageClip(context)
        titleView = findViewById(R.id.dordavia_text_title)
        titleView?.visibility = View.GONE
    }

    override fun bind(linkable: ContentLink, suppressedBadges: List<Badge>) {
        // Returns early only when dordaVia already equals the link; this method does not assign
        // dordaVia itself.
        if (this.dordaVia == linkable) {
            return
        }

        val item = linkable.realize() ?: return

        setRealizedDordaVia(item)
    }

    fun showTitle() {
        titleView?.visibility = View.VISIBLE
    }

    fun setRealizedDordaVia(media: BaseMediaItem) {
        // Hiding and setting the title on every bind means a reused view drops the previous title,
        // while the text is ready for showTitle if the image later fails.
        titleView?.visibility = View.GONE
        titleView?.text = media.title ?: ""
        if ((media is Sport) || (media is Competition)) {
            val sport = media as? Sport
            val competition = media as? Competition
            // The images come from whichever of the two types the item is.
            val images = if (sport != null) {
                sport.images ?: competition?.images
            } else {
                competition?.images
            }
            // Only the first image whose type is tile is used; if there is none, or it has no src,
            // the default tile below is shown instead.
            images?.firstOrNull { it.type == "tile" }?.src?.let {
                titleView?.visibility = View.GONE

                var src = it

                // Relative image paths are served from the API host
                if (!src.lowercase().startsWith("http")) {
                    // Unlike loadImage, this path always asks for 300x169, whatever the device.
                    src = "https://api.example${it}?width=300&height=169"
                } else {
                    src = "$it?width=300&height=169"
                }

                imageView?.apply {
                    setImageDrawable(null)
                }

                Picasso
                    .get()
                    .load(src)
                    .noPlaceholder()
                    .into(imageView, TileImageCallback(this, src))
            } ?: run {
                // Cancelling stops an earlier request from replacing the default tile when it
                // completes.
                imageView?.let { Picasso.get().cancelRequest(it) }
                imageView?.setImageResource(R.drawable.bg_tile_default)
                showTitle()
            }
        } else {
            // Other items use loadImage, which applies its own throttle and fallback background.
            media.tileImage?.let {
                loadImage(it, false)
            } ?: run {
                imageView?.let { Picasso.get().cancelRequest(it) }
                imageView?.setImageResource(R.drawable.bg_tile_default)

                val title = media.title ?: ""

                val t = titleView

                if (t != null) {
                    t.visibility = View.VISIBLE
                    t.text = title
                    // Title-only tiles allow three lines, at 20sp with 6 extra line spacing in the
                    // large layout and 15sp with 4 otherwise.
                    t.maxLines = 3
                    t.setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, if (OnDemandApp.instance.useLargeLayout) 20f else 15f
                    )
                    t.setLineSpacing(
                        if (OnDemandApp.instance.useLargeLayout) {
                            6f
                        } else 4f,
                        1f
                    )
                }
            }
        }
    }
}
