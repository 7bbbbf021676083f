/*
 * Tile used as a "more" entry: the only constructor inflates its layout and sets up image
 * clipping. bind then shows a fixed background drawable with the link's label as the title.
 */
package dordavia

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.squareup.picasso.Picasso
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.phone.android.R

class MoreDordaVia: DordaViaView {

  override var dordaVia: ContentLink? = null

  constructor(context: Context): super(context, null) {
    View.inflate(context, R.layout.view_dordavia_more, this)

    super.setupImageClip(context)

  }

  override val imageView: ImageView?
    get() = findViewById(R.id.dordavia_image)

  override val selectionBorderView: View?
    get() = findViewById(R.id.dordavia_selection_border)

  val titleView: AppCompatTextView?
    get() = findViewById(R.id.dordavia_more_title)

  override fun bind(cLink: ContentLink, suppressedBadges: List<Badge>) {
    dordaVia = cLink

    Picasso.get()
      .load(R.drawable.main_bg_tile)
      .into(imageView)

    titleView?.let {
      // A null label falls back to "More"; without a title view in the layout nothing is set.
      it.text = cLink.label ?: "More"
    }
  }

}
