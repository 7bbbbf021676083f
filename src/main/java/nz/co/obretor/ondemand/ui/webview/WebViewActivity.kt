/*
 * Shows a web page from the URL in the intent inside a WebViewFragment, with done, back, forward,
 * reload and stop buttons. On a fresh start the fragment is added under a tag. After recreation it
 * is looked up by that tag. Clicks drive the fragment's WebView directly. WebViewEvent callbacks
 * flow the other way: they update the back and forward buttons, swap reload and stop, and show or
 * dismiss the loading screen.
 */
package nz.co.obretor.ondemand.ui.webview

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.core.os.bundleOf
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.greenrobot.eventbus.Subscribe
import nz.co.obretor.ondemand.events.WebViewEvent
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity

class WebViewActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set by addWebViewFragment or found by tag after recreation. It stays null when the URL extra
     * is missing, and then onClick lets only done through.
     */
    private var webViewFragment: WebViewFragment? = null
    private var stopButton: View? = null
    private var reloadButton: View? = null
    private var forwardButton: View? = null
    private var backButton: View? = null
    /**
     * True until the first LOAD_STARTED event, so the loading screen is shown for the first page
     * only. Later loads just toggle the buttons.
     */
    private var firstLoad = true

    private companion object {
        const val EXTRA_URL = "extra_url"
        const val EXTRA_TITLE = "extra_title"
        const val TAG_WEBVIEW_FRAGMENT = "tag_webview_fragment"

        /**
         * An extension inside the companion, so it can read the intent and set the private field.
         * With no EXTRA_URL it records a non-fatal exception and returns null without adding
         * anything. Otherwise it passes the URL as ARG_URL, replaces whatever is in the container,
         * and tags the fragment so onCreate can find it again.
         */
        fun WebViewActivity.addWebViewFragment(): WebViewFragment? {
            val url = intent.getStringExtra(EXTRA_URL)

            if (url == null) {
                FirebaseCrashlytics.getInstance()
                        .recordException(Exception("url is null"))

                return null
            }

            val args = bundleOf(WebViewFragment.ARG_URL to url)

            val webViewFragment = WebViewFragment().apply {
                arguments = args
            }

            this.webViewFragment = webViewFragment

            supportFragmentManager.beginTransaction()
                    .replace(R.id.webview_activity_webview_container,
                            webViewFragment, TAG_WEBVIEW_FRAGMENT)
                    .commit()

            return this.webViewFragment
        }
    }

    /**
     * A null WebView disables both buttons through the elvis fallback.
     */
    private fun updateNavigationButtons(webView: WebView?) {
        backButton?.isEnabled = webView?.canGoBack() ?: false
        forwardButton?.isEnabled = webView?.canGoForward() ?: false
    }

    override fun onClick(view: View) {
        // Every click except done is ignored until the fragment's WebView exists.
        if (view.id != R.id.webview_activity_done && webViewFragment?.webView == null) return

        when (view.id) {
            R.id.webview_activity_done -> finish()

            R.id.webview_activity_back -> webViewFragment?.webView?.goBack()

            R.id.webview_activity_forward -> webViewFragment?.webView?.goForward()

            R.id.webview_activity_reload -> webViewFragment?.webView?.reload()

            R.id.webview_activity_stop -> webViewFragment?.webView?.stopLoading()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_webview)

        window.decorView.setBackgroundColor(Color.WHITE)

        backButton = findViewById(R.id.webview_activity_back)
        forwardButton = findViewById(R.id.webview_activity_forward)
        reloadButton = findViewById(R.id.webview_activity_reload)
        findViewById<View>(R.id.webview_activity_done).setOnClickListener(this)

        stopButton = findViewById(R.id.webview_activity_stop)

        backButton!!.setOnClickListener(this)
        forwardButton!!.setOnClickListener(this)
        reloadButton!!.setOnClickListener(this)
        stopButton!!.setOnClickListener(this)

        // After recreation the fragment manager brings back the tagged fragment, so a new one is
        // added only when none is found, which avoids a second WebView. The early return leaves
        // webViewFragment null.
        if (savedInstanceState == null) {
            webViewFragment = addWebViewFragment() ?: return
        } else {
            webViewFragment = supportFragmentManager
                    .findFragmentByTag(TAG_WEBVIEW_FRAGMENT) as? WebViewFragment
                    ?: addWebViewFragment() ?: return
        }
    }

    @Subscribe
    fun onEvent(event: WebViewEvent) {
        // get() may give null, and updateNavigationButtons then disables back and forward.
        val webView = event.webView.get()

        when (event.type) {
            WebViewEvent.Type.LOAD_STARTED -> {
                if (firstLoad) {
                    showLoadingScreen()
                    // Runs any pending fragment transactions at once, before the flag is cleared.
                    supportFragmentManager.executePendingTransactions()
                    firstLoad = false
                }

                updateNavigationButtons(webView)
                // Reload and stop take turns: stop shows while a page loads, reload once it
                // finishes or fails.
                reloadButton?.visibility = View.GONE
                stopButton?.visibility = View.VISIBLE
            }

            WebViewEvent.Type.LOAD_FINISHED,
            WebViewEvent.Type.RECEIVED_ERROR -> {
                dismissLoadingScreen()
                updateNavigationButtons(webView)
                reloadButton?.visibility = View.VISIBLE
                stopButton?.visibility = View.GONE
            }

            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()

        actionBar?.apply {
            setDisplayShowTitleEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            // Null when the intent carries no EXTRA_TITLE.
            title = intent.getStringExtra(EXTRA_TITLE)
        }
    }
}
