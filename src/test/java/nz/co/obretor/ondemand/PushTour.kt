package nz.co.obretor.ondemand

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.NotificationCompat
import com.google.firebase.iid.NewToken
import com.iterable.iterableapi.IterableApi
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.common.service.ServiceBaseUrl
import nz.co.obretor.ondemand.play.model.Profile
import nz.co.obretor.ondemand.play.model.UserDetails
import nz.co.obretor.ondemand.push.DeviceTokenService
import nz.co.obretor.ondemand.ui.splash.StartActivity
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Push, deep links and in-app messages as a signed-in user meets them, against the stand-in
 * server: a push-token refresh registered with the server, an Iterable push's show link opened
 * from the background (its notification cleared), and an in-app message shown once and not again
 * within 24 hours. A PNG and a printed line for each (target/screens/push-NN-*.png). Not part of
 * the test run (see the surefire excludes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushTour {

    private var count = 0
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun tour() {
        AppRun.useStandInServer()
        val base = System.getProperty(ServiceBaseUrl.PROPERTY)!!
        System.setProperty("iterable.api.baseUrl", base)
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        // The account's details, as the login flow keeps them in the session.
        OnDemandApp.instance.session().setProfile(Profile().apply {
            setAnonymous(false)
            userDetails = UserDetails().apply { setEmail(AppRun.EMAIL) }
        })
        val home = startApp(Intent(Intent.ACTION_MAIN)) ?: return

        // Firebase has a new token for this device and tells the app's token service.
        NewToken.save(app, "fcm-token-2")
        Robolectric.buildService(DeviceTokenService::class.java, Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().get().onTokenRefresh()
        AppRun.pumpUntil { AppRun.server.pushEndpoints(AppRun.EMAIL).any { it["pushToken"] == "fcm-token-2" } }
        show("token-refreshed", home.get().window.decorView)
        println("stand-in server, push endpoints of ${AppRun.EMAIL}: " + AppRun.server.pushEndpoints(AppRun.EMAIL))

        // The user leaves the app; an Iterable push with a show link arrives and is tapped.
        home.pause().stop()
        notifications.notify(1, NotificationCompat.Builder(app, "push").setContentTitle("Harbour Lights").build())
        println("notifications before the tap: ${shadowOf(notifications).allNotifications.size}")
        IterableApi.getInstance().handleAppLink("itbl://shows/harbour-lights")
        val parse = open(shadowOf(app).nextStartedActivity) ?: return
        val show = open(shadowOf(parse.get()).nextStartedActivity)?.get() ?: return
        show("deep-link-show", show.window.decorView)
        println("deep link itbl://shows/harbour-lights -> ${show.javaClass.simpleName} key.path=${show.intent.getStringExtra("key.path")}; notifications after: ${shadowOf(notifications).allNotifications.size}")

        // A campaign's in-app message; the app is opened from an Iterable push (its "itbl" extra).
        sendInApp(101, "<p>Harbour Lights: the new season is here.</p><p><a href=\"itbl://shows/harbour-lights\">Watch now</a></p>")
        val opened = startApp(Intent(Intent.ACTION_MAIN).putExtra("itbl", "{\"campaignId\":101}")) ?: return
        AppRun.pumpUntil { IterableApi.getInstance().inAppManager.messages.isNotEmpty() }
        resume(opened)
        show("in-app-message", ShadowDialog.getLatestDialog()?.window?.decorView ?: return println("no in-app dialog"))

        // A second message the next minute: the app comes to the front again, but shows none.
        sendInApp(102, "<p>Kitchen Kings is back.</p><p><a href=\"itbl://shows/kitchen-kings\">Watch</a></p>")
        IterableApi.getInstance().inAppManager.syncInApp() // the SDK syncs again as the app comes to the front
        AppRun.pumpUntil { IterableApi.getInstance().inAppManager.messages.isNotEmpty() }
        ShadowDialog.getLatestDialog()?.dismiss()
        ShadowDialog.reset()
        resume(opened)
        show("no-message-within-24h", opened.get().window.decorView)
        println("in-app dialog within 24 hours: ${ShadowDialog.getLatestDialog() != null}; waiting: ${IterableApi.getInstance().inAppManager.messages.map { it.messageId }}")

        // A day later (the last message's time moved back 24 hours) the waiting one shows.
        val preferences = OnDemandApp.instance.preferences.sharedPreferences
        preferences.edit().putLong("KEY_LAST_IN_APP_MESSAGE", preferences.getLong("KEY_LAST_IN_APP_MESSAGE", 0) - 24 * 3600_000L).apply()
        resume(opened)
        show("in-app-message-next-day", ShadowDialog.getLatestDialog()?.window?.decorView ?: return println("no in-app dialog"))
    }

    /** The screen that the app's start opens next (home when signed in). */
    private fun startApp(intent: Intent): ActivityController<Activity>? {
        val start = Robolectric.buildActivity(StartActivity::class.java, intent).setup().get()
        var next: Intent? = null
        AppRun.pumpUntil { shadowOf(start).nextStartedActivity?.also { next = it } != null }
        return open(next)
    }

    private fun open(intent: Intent?): ActivityController<Activity>? {
        if (intent == null) return null.also { println("no screen opened") }
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
    }

    private fun resume(screen: ActivityController<Activity>) {
        screen.pause().resume()
        AppRun.pumpUntil(3000) { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    /** Writes target/screens/push-NN-<name>.png and prints the texts shown. */
    private fun show(name: String, root: View) {
        val file = File(System.getProperty("screens.dir") ?: "target/screens", "push-%02d-%s.png".format(++count, name))
        AppRun.writePng(root, file)
        println("screen ${file.name}: " + AppRun.texts(root).joinToString(" | ") { it.replace(Regex("\\s+"), " ") })
    }

    /** A marketer sends the campaign's in-app message to the user through the in-app API. */
    private fun sendInApp(campaignId: Long, html: String) {
        val body = JSONObject().put("recipientEmail", AppRun.EMAIL).put("campaignId", campaignId).put("html", html)
            .put("customPayload", JSONObject().put("campaign", "tour-$campaignId"))
        val connection = URL(System.getProperty("iterable.api.baseUrl") + "api/inApp/target").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Api-Key", "tour")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        println("in-app message sent: ${connection.responseCode} " + connection.inputStream.use { String(it.readBytes()) })
    }
}
