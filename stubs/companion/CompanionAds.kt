// Stand-in for the vstb7 SDK's companion ad loader and view (the SDK runtime is not here): AdLoader reads the
// companion ads (<Companion> with a StaticResource image and a click-through) of a cue point's VAST or VMAP
// document; CompanionAdView shows the one that best fits its size (the image fetched over HTTP) and tells its
// listener when the ad is presented, clicked or fails.
package companion

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Xml
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixletor.playback.CompanionCuePoint
import errors.Error
import errors.createError
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader
import java.net.URL
import kotlin.math.abs

data class CompanionAd(val width: Int, val height: Int, val imageUrl: String?, val clickThroughUrl: String?)

class AdLoader {
    /** The cue point's companion ads, or an error when its document can't be read. */
    fun loadAds(cuePoint: CompanionCuePoint?, callback: (List<CompanionAd>?, Error?) -> Unit) {
        val xml = cuePoint?.vastXml?.takeIf { it.isNotBlank() } ?: cuePoint?.vmapXml
        if (xml.isNullOrBlank()) return callback(null, createError(5001, "no ad document"))
        runCatching { parse(xml) }.onSuccess { callback(it, null) }.onFailure { callback(null, createError(5002, it.message ?: "bad ad document")) }
    }

    private fun parse(xml: String): List<CompanionAd> {
        val ads = mutableListOf<CompanionAd>()
        val p = Xml.newPullParser().apply { setInput(StringReader(xml)) }
        var w = 0; var h = 0; var image: String? = null; var click: String? = null; var inCompanion = false
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            val name = p.name?.substringAfter(':')
            when {
                p.eventType == XmlPullParser.START_TAG && name == "Companion" -> {
                    inCompanion = true; image = null; click = null
                    w = p.getAttributeValue(null, "width")?.toIntOrNull() ?: 0
                    h = p.getAttributeValue(null, "height")?.toIntOrNull() ?: 0
                }
                p.eventType == XmlPullParser.START_TAG && inCompanion && name == "StaticResource" -> image = p.nextText().trim()
                p.eventType == XmlPullParser.START_TAG && inCompanion && name == "CompanionClickThrough" -> click = p.nextText().trim()
                p.eventType == XmlPullParser.END_TAG && name == "Companion" -> { inCompanion = false; ads += CompanionAd(w, h, image, click) }
            }
        }
        return ads
    }
}

class CompanionAdView(context: Context) : FrameLayout(context) {
    interface Listener {
        fun onAdLoading(companionAdView: CompanionAdView)
        fun onAdPresented(companionAdView: CompanionAdView)
        fun onAdClicked(companionAdView: CompanionAdView, clickThroughURL: String)
        fun onAdFailed(companionAdView: CompanionAdView, error: Error)
    }

    private val main = Handler(Looper.getMainLooper())
    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
    private var width = 300
    private var height = 250
    private var listener: Listener? = null
    var ad: CompanionAd? = null
        private set

    init { addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }

    fun setAdSize(width: Int, height: Int) { this.width = width; this.height = height }
    fun setCompanionAdListener(listener: Listener) { this.listener = listener }

    /** Shows the ad whose size is nearest this view's. */
    fun setAds(ads: List<CompanionAd>) {
        val chosen = ads.filter { it.imageUrl != null }.minByOrNull { abs(it.width - width) + abs(it.height - height) }
            ?: return fail(createError(5003, "no companion ad with an image"))
        ad = chosen
        listener?.onAdLoading(this)
        Thread {
            val bitmap = runCatching { URL(chosen.imageUrl).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
            main.post {
                if (bitmap == null) return@post fail(createError(5004, "cannot load ${chosen.imageUrl}"))
                image.setImageBitmap(bitmap)
                chosen.clickThroughUrl?.let { url -> setOnClickListener { listener?.onAdClicked(this, url) } }
                listener?.onAdPresented(this)
            }
        }.start()
    }

    private fun fail(error: Error) { listener?.onAdFailed(this, error) }
}
