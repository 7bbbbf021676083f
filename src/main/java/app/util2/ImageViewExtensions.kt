package app.util2

import android.widget.ImageView
import androidx.annotation.DrawableRes
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.target.ImageViewTarget
import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.orhanobut.logger.Logger
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/**
 * Loads image into ImageView using provided URL
 * @param url URL of image to load
 * @param isWideBanner provide true to request half of the screen width
 * @param isFullSize provide true to override resize of image
 */
fun ImageView.loadImage(url: String?, isWideBanner: Boolean = false, isFullSize: Boolean = false) {
    // Screen width in pixels, halved for wide banners, e.g. 1080 becomes 540.
    val maxSize = context.resources.displayMetrics.widthPixels.run {
        var divisor = 1
        if (isWideBanner) {
            divisor *= 2
        }

        this / divisor
    }

    val validUrlString = when {
        url.isNullOrBlank() -> null
        else -> {
            val stringBuilder = StringBuilder(url)

            // Case-insensitive, so "https" and "HTTP" also count; anything else gets the API host
            // prefix.
            if (!url.startsWith("http", true)) {
                stringBuilder.insert(0, "https://api.example")
            }

            if (!isFullSize) {
                // Ensures a query exists, so the width becomes "...?&width=1080", or "&width=1080"
                // after an existing query.
                if (!url.contains('?'))
                    stringBuilder.append("?")
                if (maxSize > 0)
                    stringBuilder.append("&width=$maxSize")
            }

            stringBuilder.toString() // url for request
        }
    }
    // A null or blank url loads nothing and leaves the view as it is.
    if (validUrlString.isNullOrBlank())
        return

    Picasso.get()
        .load(validUrlString)
        .centerCrop()
        .fit()
        .into(this, ContentIoService(validUrlString,null,url))
}

/**
 * Loads image into ImageView using provided URL, fitted to the view
 * @param url URL of image to load; one without "http" gets the API host
 * @param userPlaceholder provide true to keep the view's own drawable as the placeholder while loading
 * @param centerCrop provide true to crop the image to fill the view, false to fit it inside
 * @param cornerRadius radius of the image's corners in dp, 0 for square corners
 */
fun ImageView.loadImage(url: String?, userPlaceholder: Boolean, centerCrop: Boolean, cornerRadius: Int) {
    if (url.isNullOrBlank())
        return
    val validUrlString = if (url.startsWith("http", true)) url else "https://api.example$url"

    val request = Picasso.get().load(validUrlString).fit()
    if (centerCrop) request.centerCrop() else request.centerInside()
    val placeholder = drawable
    if (userPlaceholder && placeholder != null) request.placeholder(placeholder) else request.noPlaceholder()
    if (cornerRadius > 0)
        request.transform(RoundedTransformationBuilder().cornerRadiusDp(cornerRadius.toFloat()).oval(false).build())
    request.into(this, ContentIoService(validUrlString, null, url))
}

/**
 * Loads image into ImageView using provided URL
 * @param imageUrl URL of image to load
 */
fun ImageView.loadImageUrl(imageUrl: String?) {
    if (imageUrl == null) return

    var loaded: String = imageUrl
    // Only a leading '/' gets the host; other strings are loaded unchanged.
    if (loaded.startsWith("/"))
        loaded = "https://api.example".plus(imageUrl)
    if (loaded.isBlank())
        return

    Picasso.get().load(loaded).into(this, object: Callback {
        override fun onError(e: Exception) {
            Logger.e(e, "Load $loaded failed.")
        }

        override fun onSuccess() {
            Logger.d("Load $loaded succeed")
        }

    })

}

/**
 * Builds a new ImageLoader on every call; a placeholder of 0 or less means none is shown.
 */
fun ImageView.loadSvg(url: String, @DrawableRes placeholder: Int) {
    // Create a new ImageLoader that can decode SVG images.
    val imageLoader = ImageLoader.Builder(context)
        .components {
            add(SvgDecoder.Factory())
        }
        .build()

    // Create the image request
    val request = ImageRequest.Builder(context)
        .data(url)
        .apply {
            if (placeholder > 0) {
                placeholder(placeholder)
            }

            target(ImageViewTarget(this@loadSvg))
        }

    // Load the image
    imageLoader.enqueue(request.build())
}
