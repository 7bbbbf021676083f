/*
 * Picasso callback for circular category images: success records the url as the view's loadedUrl,
 * and failure shows the hero background.
 */
package dordavia

import com.squareup.picasso.Callback
import nz.co.obretor.ondemand.phone.android.R

internal class CategoryImageCallback(private val view: CategoryDordaViaView, private val url: String) : Callback {
    override fun onSuccess() {
        view.loadedUrl = url
    }

    override fun onError(e: Exception) {
        view.imageView?.setImageResource(R.drawable.hero_background)
    }
}
