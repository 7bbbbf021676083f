/*
 * Hosts a WebView built in code as the fragment's whole view and loads the URL from its ARG_URL
 * argument. It also keeps the WebView's history across recreation through the saved-state Bundle.
 * It passes pause, resume and destroy on to the WebView. Page start, finish and main-frame errors,
 * plus view creation, are posted as WebViewEvents through OnDemandApp.postEvent, which is how the
 * activity learns of them.
 */
package nz.co.obretor.ondemand.ui.webview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.events.WebViewEvent

class WebViewFragment : Fragment() {

    companion object {
        const val ARG_URL = "arg_url"
    }

    /**
     * Created in onCreateView and destroyed in onDestroy. The activity reads it for its buttons,
     * so it is null before the view exists and after the fragment is destroyed.
     */
    var webView: WebView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When the same fragment instance builds its view again, the old WebView is destroyed
        // before being replaced.
        webView?.destroy()
        webView = WebView(context ?: return null)

        return webView
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null

        super.onDestroy()
    }

    /**
     * Keeps the WebView paused and resumed in step with the fragment.
     */
    override fun onPause() {
        webView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        webView?.onResume()
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The WebView's history goes into the same Bundle as the fragment state, and onViewCreated
        // restores it from there.
        webView?.saveState(outState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = EventWebViewClient()

        // When there is saved state, the WebView is restored from it. The URL is loaded on first
        // creation or when the restore fails.
        if (savedInstanceState == null || webView?.restoreState(savedInstanceState) == null) {
            val url = arguments?.getString(ARG_URL)
            if (url != null) {
                webView?.loadUrl(url)
            }
        }

        // Posted whether or not a URL was loaded; the activity's onEvent treats VIEW_CREATED in
        // its empty else branch.
        val event = WebViewEvent(WebViewEvent.Type.VIEW_CREATED, webView)
        OnDemandApp.postEvent(event)
    }

    /**
     * Turns page callbacks into WebViewEvents that carry the WebView which fired them.
     */
    private class EventWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            val event = WebViewEvent(WebViewEvent.Type.LOAD_FINISHED, view)
            OnDemandApp.postEvent(event)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            val event = WebViewEvent(WebViewEvent.Type.LOAD_STARTED, view)
            OnDemandApp.postEvent(event)
        }

        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)

            // This overload has no frame information, so before API 23 every error it reports is
            // posted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val event = WebViewEvent(WebViewEvent.Type.RECEIVED_ERROR, view)
                OnDemandApp.postEvent(event)
            }
        }

        /**
         * Each main-frame error is posted once: by this overload on API 23 and later, and by the
         * older overload before that.
         */
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)

            if (request?.isForMainFrame == true) {
                val event = WebViewEvent(WebViewEvent.Type.RECEIVED_ERROR, view)
                OnDemandApp.postEvent(event)
            }
        }

        /**
         * Returning false lets the WebView load each link itself rather than handing it to another
         * app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String) = false
    }
}
