package images

import android.widget.ImageView
import coil.load

/**
 * Loads the image at [imageUrl] into this view; a null or blank URL leaves the view as it is.
 */
fun ImageView.loadImageUrl(imageUrl: String?) {
    if (imageUrl.isNullOrBlank()) return
    load(imageUrl)
}
