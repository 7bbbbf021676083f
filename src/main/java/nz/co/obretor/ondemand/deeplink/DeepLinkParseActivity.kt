package nz.co.obretor.ondemand.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.util2.ContentUrlRewriter
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.splash.StartActivity
import java.net.URISyntaxException

/**
 * Opens a link from outside the app on its screen, then closes: an Iterable link (handed over by
 * DeepLinkRouter) or the URI of a VIEW intent. An intent URI ("intent:...#Intent;...;end") starts
 * the screen of this app that it names. Otherwise the link's path (of a web address or an app
 * path; old "/content/..." episode addresses are rewritten first) names the content:
 * "/shows/<show>" opens the show's page, "/shows/<show>/episodes/<episode>" plays the episode.
 * Any other link, and every link while signed out, goes to the start screen.
 */
class DeepLinkParseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val link = intent.getStringExtra(EXTRA_LINK) ?: intent.dataString
        val appIntent = if (link != null && OnDemandApp.instance.session().isLoggedIn()) appIntent(link) else null
        val event = if (link != null && OnDemandApp.instance.session().isLoggedIn()) navigateEvent(link) else null
        when {
            appIntent != null -> {
                startActivity(appIntent)
                finish()
            }
            event != null -> {
                // A screen opened from a notification says so, for the notifications to be cleared.
                if (intent.getBooleanExtra(EXTRA_OPENED_FROM_NOTIFICATION, false)) {
                    event.extras.putBoolean(EXTRA_OPENED_FROM_NOTIFICATION, true)
                }
                event.addFlag(2)
                onEvent(event)
            }
            else -> {
                startActivity(Intent(this, StartActivity::class.java).setAction(Intent.ACTION_MAIN))
                finish()
            }
        }
    }

    /** The screen of this app that an intent URI names; null for any other link. */
    private fun appIntent(link: String): Intent? {
        if (!link.startsWith("intent:")) return null
        val target = try {
            Intent.parseUri(link, Intent.URI_INTENT_SCHEME)
        } catch (e: URISyntaxException) {
            return null
        }
        target.selector = null
        target.setPackage(packageName)
        target.flags = target.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
        return target.takeIf { it.resolveActivity(packageManager) != null }
    }

    companion object {
        const val EXTRA_LINK = "key.deeplink"
        const val EXTRA_OPENED_FROM_NOTIFICATION = "opened_from_notf"

        /**
         * Opens [link] on its screen; null when there is no link.
         */
        @JvmStatic
        fun createIntent(context: Context, link: String?): Intent? {
            if (link.isNullOrBlank()) return null
            return Intent(context, DeepLinkParseActivity::class.java).putExtra(EXTRA_LINK, link)
        }

        /**
         * The navigation to the content that a link's path names; null when it names none.
         */
        @JvmStatic
        fun navigateEvent(link: String): NavigateEvent? {
            val uri = Uri.parse(link)
            val path = when (uri.scheme) {
                null -> "/" + link.substringBefore('?').substringBefore('#').trimStart('/')
                "http", "https" -> uri.path.orEmpty()
                else -> "/" + uri.host.orEmpty() + uri.path.orEmpty()
            }
            val appPath = try {
                ContentUrlRewriter.rewriteContentUrl(path)
            } catch (e: IndexOutOfBoundsException) {
                return null
            }
            val segments = appPath.split('/').filter { it.isNotEmpty() }
            return when {
                segments.size == 2 && segments[0] == "shows" ->
                    NavigateEvent.createWithPath(NavigateEvent.Screen.SHOW, "/" + segments.joinToString("/"))
                segments.size >= 4 && segments[0] == "shows" && segments[2] == "episodes" ->
                    NavigateEvent.createWithPath(NavigateEvent.Screen.VIDEO, "/" + segments.joinToString("/"))
                else -> null
            }
        }
    }
}
