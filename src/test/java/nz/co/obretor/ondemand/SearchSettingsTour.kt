/*
 * Walks one signed-in session through search, settings, help, a local page in the browser and the
 * debug screen, opening each activity directly through the open helper rather than by navigating
 * between them. At each step it waits with AppRun.pumpUntil until the screen's data is on show,
 * then passes the activity to show, which hands it to the shared Screens instance. Sign-in and the
 * session's consumer profiles are set up before the first screen opens.
 */
package nz.co.obretor.ondemand

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ExpandableListView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.debug.DebugActivity
import nz.co.obretor.ondemand.ui.help.FAQActivity
import nz.co.obretor.ondemand.ui.search.SearchActivity
import nz.co.obretor.ondemand.ui.settings.SettingsActivity
import nz.co.obretor.ondemand.ui.webview.WebViewActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Search, settings, help and the in-app browser as a user sees them, signed in against the
 * stand-in server: the popular list, a query's results, the settings, the help rows and the FAQ
 * with a question open, a local page in the browser; the debug screen. Writes a PNG of each screen to
 * target/screens/more-NN-*.png and prints what each shows. Not part of the test run (see the
 * surefire excludes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchSettingsTour {

    /**
     * The "more-" prefix given here is what Screens puts in front of every file name this tour
     * writes.
     */
    private val screens = AppRun.Screens("more-")

    private fun show(name: String, activity: Activity) = screens.show(name, activity)

    /**
     * Builds the activity with the given intent, drives it through Robolectric's setup lifecycle
     * and returns the live instance; the default empty Intent suits screens that need no extras.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(type, intent).setup().get()

    @Test
    fun tour() {
        // Signs in and copies the account's consumer profiles into the app session, blocking on
        // each call, so every screen below opens signed in.
        AppRun.useStandInServer()
        val broker = ConsumerServiceBroker.instance
        broker.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        OnDemandApp.instance.session().setConsumerProfiles(broker.getConsumerProfiles().blockingGet())

        val search = open(SearchActivity::class.java)
        val results = search.findViewById<RecyclerView>(R.id.rv_results)
        // The results list first fills with the popular entries, so waiting for any text at all is
        // enough for the first shot.
        AppRun.pumpUntil { AppRun.texts(results).isNotEmpty() }
        show("search-popular", search)
        search.findViewById<EditText>(R.id.et_search_query).setText("kitchen")
        // Typing swaps the popular list for the query's results; the wait needs both "Island
        // Kitchen" present and "Popular" gone, so the shot is never taken halfway through the
        // switch.
        AppRun.pumpUntil { AppRun.texts(results).let { it.contains("Island Kitchen") && !it.contains("Popular") } }
        show("search-kitchen", search)

        val settings = open(SettingsActivity::class.java)
        // The switch may not exist right after setup, so the lookup is retried until it is found.
        AppRun.pumpUntil { settings.findViewById<View>(R.id.controller_settings_play_on_data) != null }
        val playOnData = settings.findViewById<SwitchCompat>(R.id.controller_settings_play_on_data)
        playOnData.performClick()
        // A condition that is never true keeps the pump going for its whole limit of 500, giving
        // the click's effects time to land before the shot.
        AppRun.pumpUntil(500) { false }
        show("settings", settings)
        // Prints the switch state next to the stored preference, so any mismatch between the two
        // shows in the output.
        println("play on mobile data: switch ${playOnData.isChecked}, stored ${OnDemandApp.instance.preferences.isPlayVideoUsingData}")
        settings.findViewById<View>(R.id.controller_settings_privacy_policy).performClick()
        // The cast fails if the privacy row opened anything other than WebViewActivity.
        val policy = AppRun.follow(settings) as WebViewActivity
        println("privacy policy opens the in-app browser at " + shadowOf(webView(policy)).lastLoadedUrl)

        val help = open(FAQActivity::class.java)
        AppRun.pumpUntil { help.findViewById<View>(R.id.controller_help_faq) != null }
        show("help", help)
        help.findViewById<View>(R.id.controller_help_faq).performClick()
        AppRun.pumpUntil { (help.findViewById<ExpandableListView>(R.id.faq_list)?.expandableListAdapter?.groupCount ?: 0) > 0 }
        help.findViewById<ExpandableListView>(R.id.faq_list).expandGroup(1)
        AppRun.pumpUntil(500) { false }
        show("faq", help)

        // The page goes into the screens.dir directory, or target/screens when that property is
        // unset, and is opened by its file URI, so no network is needed.
        val page = File(System.getProperty("screens.dir") ?: "target/screens", "local-page.html").apply {
            parentFile?.mkdirs()
            writeText("<html><head><title>Local page</title></head><body><h1>Hello from a local page</h1></body></html>")
        }
        val browser = open(WebViewActivity::class.java, Intent().putExtra("extra_url", page.toURI().toString()))
        // The WebView is added to the container only at runtime, so the wait is for the container
        // to be a ViewGroup with at least one child.
        AppRun.pumpUntil { browser.findViewById<View>(R.id.webview_activity_webview_container).let { it is android.view.ViewGroup && it.childCount > 0 } }
        val webView = webView(browser)
        // Robolectric's WebView never finishes a load by itself; firing the successful-load
        // callbacks lets the activity's client see a finished load before the shot.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        AppRun.pumpUntil(500) { false }
        show("browser", browser)
        // Removing the tags and collapsing the whitespace turns the page into "Local page Hello
        // from a local page", its title followed by its heading.
        println("browser loaded ${shadowOf(webView).lastLoadedUrl} (Robolectric's WebView draws no page; its text: " +
            page.readText().replace(Regex("<[^>]+>"), " ").trim().replace(Regex("\\s+"), " ") + "); reload shown: " +
            browser.findViewById<View>(R.id.webview_activity_reload).isShown + ", stop shown: " +
            browser.findViewById<View>(R.id.webview_activity_stop).isShown)

        val debug = open(DebugActivity::class.java)
        debug.findViewById<View>(R.id.debug_email).performClick()
        show("debug", debug)
    }

    /**
     * Waits for the container to gain a child, then returns its first child cast to WebView. Both
     * the privacy-policy step and the local-page step use it, and the cast throws if any other
     * view comes first.
     */
    private fun webView(activity: Activity): WebView {
        AppRun.pumpUntil { activity.findViewById<android.view.ViewGroup>(R.id.webview_activity_webview_container).childCount > 0 }
        return activity.findViewById<android.view.ViewGroup>(R.id.webview_activity_webview_container).getChildAt(0) as WebView
    }
}
