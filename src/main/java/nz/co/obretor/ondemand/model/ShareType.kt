package nz.co.obretor.ondemand.model

import android.net.Uri

/** The networks a live channel is shared to; [getUrl] is the network's share page for a path of the site. */
enum class ShareType(private val shareUrl: String) {
    FACEBOOK("https://www.facebook.com/sharer/sharer.php?u="),
    TWITTER("https://twitter.com/intent/tweet?url=");

    /** The share page for [target], a path of the site (e.g. a channel's vanity path). */
    fun getUrl(target: String): String = shareUrl + Uri.encode("https://www.videoservice.example$target")
}
