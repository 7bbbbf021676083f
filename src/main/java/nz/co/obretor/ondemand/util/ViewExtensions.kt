package nz.co.obretor.ondemand.util

import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Picasso

/**
 * Fades the view in (made VISIBLE first) or out (made GONE once the fade ends). A view that is
 * already hidden is not faded out again.
 */
fun View.animateVisibility(visible: Boolean) {
    animate().cancel()
    val duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    if (visible) {
        if (visibility != View.VISIBLE) {
            alpha = 0f
            visibility = View.VISIBLE
        }
        animate().alpha(1f).setDuration(duration)
    } else if (visibility == View.VISIBLE) {
        animate().alpha(0f).setDuration(duration).withEndAction { visibility = View.GONE }
    }
}

/**
 * Loads the image at url into imageView. A null or blank url loads nothing.
 */
fun loadImage(imageView: ImageView, url: String?) {
    if (url.isNullOrBlank()) return
    Picasso.get().load(url).into(imageView)
}
