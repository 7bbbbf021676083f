/*
 * Base class for tiles that bind a content link and show its image, with shared Picasso loading
 * and an outline clip. Subclasses supply the image and selection border views and implement bind.
 * loadImage builds a sized url from an Image, throttles repeated loads through lastLoadTime, and
 * records loadedUrl when a load succeeds. The fade and marquee hooks do nothing unless a subclass
 * overrides them.
 */
package dordavia

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.Image
import nz.co.obretor.ondemand.phone.android.R
import java.util.Date

abstract class DordaViaView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    abstract fun bind(linkable: ContentLink, suppressedBadges: List<Badge>)

    abstract var dordaVia: ContentLink?

    abstract val imageView: ImageView?

    abstract val selectionBorderView: View?

    var loadedUrl: String? = null

    /**
     * Time in ms of the last load that passed the throttle; zero until the first one.
     */
    var lastLoadTime = 0L

    /**
     * Clipping to the outline makes the image follow the shape of its background; any exception
     * here is ignored and leaves the image unclipped.
     */
    open fun setupImageClip(context: Context) {
        if (imageView != null) {
            try {
                imageView!!.clipToOutline = true
            }
            catch (ex: Exception) {

            }
        }
    }

    fun loadImage(imageUrl: Image?, isPortrait: Boolean) {
        if (imageUrl?.src != null) {

            // The size query depends on device and orientation: portrait is always 400x600, and
            // landscape is 408x234 on TV and 300x200 elsewhere. For example, on TV a landscape src
            // of /img/a.jpg becomes the API host plus /img/a.jpg?width=408&height=234.
            val memberPoster = imageUrl?.src?.let {
                val size = if (AppGlobals.isTv) {
                    if (isPortrait) {
                        "?width=400&height=600"
                    } else {
                        "?width=408&height=234"
                    }
                } else {
                    if (isPortrait) {
                        "?width=400&height=600"
                    } else {
                        "?width=300&height=200"
                    }
                }
                // Relative image paths are served from the API host
                if (it.lowercase().startsWith("http")) {
                    "$it$size"
                } else {
                    "https://api.example$it$size"
                }
            }

            memberPoster?.let {
                var loadedTooSoon = false

                // Skip reloading the same url when requests come in quick succession
                synchronized(this) {
                    val thisTime = Date().time
                    // A load within 500 ms of the last accepted one is marked too soon, and
                    // lastLoadTime is not moved forward.
                    if ((lastLoadTime > 0) && (thisTime - lastLoadTime < 500)) {
                        loadedTooSoon = true
                    } else {
                        lastLoadTime = thisTime
                    }
                }

                // A too-soon request is dropped only if it is for the url that last loaded; a
                // different url still loads.
                if ((!loadedTooSoon) || (it != loadedUrl)) {
                    // Clearing first keeps the previous tile's image off screen while the new one
                    // loads.
                    imageView!!.setImageDrawable(null)

                    Picasso
                        .get()
                        .load(it)
                        .noPlaceholder()
                        .into(imageView, object : Callback {
                        override fun onSuccess() {
                            loadedUrl = it
                        }

                        override fun onError(e: Exception) {
                            imageView!!.setImageResource(R.drawable.hero_background)
                        }
                    })
                }
            }
        } else {
            // With no source, any pending request is cancelled so that it cannot later overwrite
            // the hero background.
            imageView?.let { Picasso.get().cancelRequest(it) }
            imageView!!.setImageResource(R.drawable.hero_background)
        }
    }

    open fun fadeOut() {
    }

    open fun fadeIn() {
    }

    open fun startMarquee() {
    }

}
