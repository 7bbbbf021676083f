/*
 * Bridges a WebView-hosted SIMID creative to the JavaScript adapter. Attach stores the expected
 * origin and the view, then, on the main thread, injects a script that wraps
 * window.top.postMessage and calls back into this object through a JavaScript interface. Each
 * message passes the page script's origin check and then onMessageReceived's check against the
 * origin tracked from page loads before the base class forwards it on the core executor. Detach
 * clears the view and removes the interface on the main thread.
 */
package tv.zenmetor.smartlib.ad.simid

import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.hippo.quickjs.android.JSObject
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class WebViewSimidControllerAdapter(): SimidControllerAdapterHandler() {
    private var webView: WebView? = null
    private val jsInterfaceName = "AndroidSmartLib"
    /**
     * Volatile because these are written on the main thread and read in onMessageReceived, which
     * the WebView calls from its JavaScript bridge thread.
     */
    @Volatile private var expectedOrigin: String? = null
    @Volatile private var pageOrigin: String? = null

    override fun checkSimidController(player: Any) : Boolean {
        return player is WebView
    }

    override fun attachSimidController(adapter: JSObject, player: Any, origin: String?) : Boolean {
        if (checkSimidController(player)) {
            super.attachSimidController(adapter, player, origin)
            if (origin == null) {
                LoggerManager.getInstance().printWarnLogs("BpkWebViewSimidControllerAdapter", "Messages origin not specified, use at your own risk")
            }
            expectedOrigin = origin
            webView = player as WebView
            // WebView calls must run on the main thread, so injection is posted there; this method
            // returns false even after attaching.
            Handler(Looper.getMainLooper()).post{ injectPostMessageOverride(this, origin) }
        }
        return false
    }

    override fun detachSimidController() {
        // A local copy is kept before the field is cleared so the posted removal still has the
        // view.
        val view = webView
        webView = null
        if (view != null) {
            Handler(Looper.getMainLooper()).post { view.removeJavascriptInterface(jsInterfaceName) }
        }
        jsSimidControllerAdapter = null
        super.detachSimidController()
    }

    override val name: String
        get() = "WebView SIMID Controller"

    // Called from the WebView's JavaScript
    @JavascriptInterface
    override fun onMessageReceived(message: String) {
        if (webView != null) {
            val expected = expectedOrigin
            val current = pageOrigin
            if (expected == null || expected == current) {
                super.onMessageReceived(message)
            } else {
                LoggerManager.getInstance().printWarnLogs("BpkWebViewSimidControllerAdapter", "Message was meant for $current, ignoring...")
            }
        }
    }

    // Called from the WebView's JavaScript when the page origin does not match the expected origin;
    // the message is ignored.
    @JavascriptInterface
    fun onMessageRejected(origin: String) {
        if (webView != null) {
            LoggerManager.getInstance().printWarnLogs("BpkWebViewSimidControllerAdapter", "Message was meant for $origin, ignoring...")
        }
    }

    companion object {
        private fun originOf(url: String?): String? {
            if (url == null) return null
            val uri = Uri.parse(url)
            val scheme = uri.scheme?.lowercase() ?: return null
            val host = uri.host?.lowercase() ?: return null
            val port = uri.port
            val defaultPort = (scheme == "https" && port == 443) || (scheme == "http" && port == 80)
            return if (port != -1 && !defaultPort) "$scheme://$host:$port" else "$scheme://$host"
        }

        // Method for overriding the postMessage function
        private fun injectPostMessageOverride(adapter: WebViewSimidControllerAdapter, origin: String?) {
            val webView = adapter.webView
            if (webView != null) {
                // Seeds the tracked origin from the URL already loaded, so checks work before the
                // next page event.
                adapter.pageOrigin = originOf(webView.url)
                webView.addJavascriptInterface(adapter, adapter.jsInterfaceName)
                // A null origin renders as the text null in the template, so the page-side test
                // '$origin' === 'null' passes on every page; the saved postMessage is called with
                // just the arguments supplied, and errors from the Android object are swallowed.
                val pluginJs = """
                        console.log('Overriding from BpkWebViewSimidControllerAdapter');
                        var windowPostMessage = window.top.postMessage;
                        // When rewriting the method, make sure all params are passed as specified in https://developer.mozilla.org/en-US/docs/Web/API/Window/postMessage
                        window.top.postMessage = function(arg1, arg2, arg3) {

                            // Send messages to creative
                            if (arg3) {
                                windowPostMessage(arg1, arg2, arg3);
                            } else if (arg2) {
                                windowPostMessage(arg1, arg2);
                            } else {
                                windowPostMessage(arg1);
                            }
                        
                            // Send messages to app
                            try {    
                                Android.sendMessage(arg1);
                            } catch (e) {
                                
                            }
                            
                            // Send messages to SmartLib
                            if ('$origin' === window.location.origin || '$origin' === 'null') {
                                ${adapter.jsInterfaceName}.onMessageReceived(arg1);
                            } else {
                                ${adapter.jsInterfaceName}.onMessageRejected(window.location.origin);
                            }
                        };
                    """.trimIndent()


                // Replaces any client already set on the view; pageOrigin follows each navigation,
                // and each finished page gets the script again because a new page starts without
                // the wrapper.
                webView.webViewClient = object : WebViewClient() {
                    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                        adapter.pageOrigin = originOf(url)
                    }

                    override fun onPageFinished(view: WebView, url: String) {
                        // Skips injection once the adapter is detached, since its webView then no
                        // longer refers to this view.
                        if (adapter.webView !== view) return
                        adapter.pageOrigin = originOf(url)
                        webView.evaluateJavascript("javascript:${pluginJs}", null)
                    }
                }
                // A creative page that has already finished loading gets the override at once.
                if (webView.progress == 100) webView.evaluateJavascript("javascript:${pluginJs}", null)
            }
        }
    }
}
