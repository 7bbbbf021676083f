/*
 * Picasso callback for show tiles: success records the loaded url on the view, and failure swaps
 * in the default tile and reveals the title.
 */
package dordavia

import nz.co.obretor.ondemand.support.widget.tiles.ShowDordaViaView
import com.squareup.picasso.Callback
import nz.co.obretor.ondemand.phone.android.R

class TileImageCallback(private val view: ShowDordaViaView, private val url: String) : Callback {
    override fun onSuccess() {
        view.loadedUrl = url
    }

    override fun onError(e: Exception) {
        view.imageView?.setImageResource(R.drawable.bg_tile_default)
        view.showTitle()
    }
}
