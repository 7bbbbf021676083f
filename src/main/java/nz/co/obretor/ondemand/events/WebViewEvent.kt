package nz.co.obretor.ondemand.events

import android.webkit.WebView
import java.lang.ref.WeakReference

/**
 * Posted by WebViewFragment for its WebView: view creation, page load start and finish, and load
 * errors.
 */
class WebViewEvent(val type: Type, webView: WebView?) {

    enum class Type {
        VIEW_CREATED,
        LOAD_STARTED,
        LOAD_FINISHED,
        RECEIVED_ERROR
    }

    /**
     * Held weakly, so an event still queued on the bus does not keep a destroyed WebView alive.
     */
    val webView: WeakReference<WebView?> = WeakReference(webView)
}
