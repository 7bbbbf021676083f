package nz.co.obretor.ondemand

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.mediarouter.media.MediaRouter
import com.squareup.picasso.PicassoProvider
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.service.ServiceBaseUrl
import nz.co.obretor.ondemand.support.features.ToggleController
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.cast.StandInCastDevice
import standin.server.StandInServer
import java.io.File
import java.time.Duration
import java.util.TimeZone

/**
 * Runs the app against the stand-in server: one server per test JVM sandbox, the app's base URL
 * pointed at it, and the main looper pumped while the app's background calls answer.
 */
object AppRun {
    val server: StandInServer by lazy { StandInServer() }
    private val baseUrl: String by lazy { server.start(0).also { server.addAccount(EMAIL, PASSWORD) } }

    const val EMAIL = "start.test@example.com"
    const val PASSWORD = "s3cret-pass"

    val PLAY_PACKAGES = setOf("com.google.android.gms", "com.android.vending")

    /** Starts the server (once) and points the app's services at it; call before the app starts. */
    fun useStandInServer() {
        System.setProperty(ServiceBaseUrl.PROPERTY, baseUrl)
        System.setProperty(Segment.API_BASE_URL, baseUrl)
        // Each test starts as a new process would: no toggles cached by an earlier test's app.
        ToggleController.toggleCache.clear()
        // BaseActivity drops a navigation within 500 ms (wall clock) of the last one it took, an earlier test's too.
        Thread.sleep(500)
        // The device is in New Zealand, where the app runs without its time-zone warning.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"))
        installPlayServices()
        // The system grants the manifest's normal permissions at install (Segment's client checks them).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        // Play services' advertising ID service (which Segment's client asks) is not on this device: it cannot be bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        // The manifest's content providers start with the process, as the system starts them.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "nz.co.obretor.ondemand.phone.android.com.squareup.picasso")
    }

    /** Puts Play services and the Play Store on the device (see ShadowGoogleSignatureVerifier). */
    fun installPlayServices() {
        val packageManager = RuntimeEnvironment.getApplication().packageManager
        for (name in PLAY_PACKAGES) {
            shadowOf(packageManager).installPackage(PackageInfo().apply {
                packageName = name
                longVersionCode = 250_000_000
                applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
                @Suppress("DEPRECATION")
                signatures = arrayOf(Signature("0a0b0c0d"))
            })
        }
    }

    /**
     * Puts a cast device on the network (see StandInCastDevice): its route joins the app's
     * MediaRouter and Play services' cast service answers for it.
     */
    fun installCastDevice(): StandInCastDevice {
        val app = RuntimeEnvironment.getApplication()
        val device = StandInCastDevice(app)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(StandInCastDevice.SERVICE_ACTION).setPackage("com.google.android.gms"),
            ComponentName("com.google.android.gms", "com.google.android.gms.cast.service.CastDeviceControllerService"),
            device.serviceBroker)
        MediaRouter.getInstance(app).addProvider(device.routeProvider)
        return device
    }

    /** Picks [device]'s route in the app's media router and tells the mediator it is connecting, as BaseActivity does. */
    fun selectCastRoute(device: StandInCastDevice) {
        val router = MediaRouter.getInstance(RuntimeEnvironment.getApplication())
        assertTrue(pumpUntil { router.routes.any { it.name == device.name } })
        router.selectRoute(router.routes.first { it.name == device.name })
        OnDemandApp.instance.chromecastMediator.onStartConnecting()
    }

    /** Taps [activity]'s cast [button] and picks the device called [name] in the route chooser that it opens. */
    fun castWith(activity: FragmentActivity, button: View, name: String) {
        button.performClick()
        var chooser: ListView? = null
        pumpUntil {
            chooser = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstNotNullOfOrNull {
                it.dialog?.findViewById<ListView>(androidx.mediarouter.R.id.mr_chooser_list)?.takeIf { list -> list.childCount > 0 }
            }
            chooser != null
        }
        val list = chooser!!
        val at = (0 until list.count).first { (list.getItemAtPosition(it) as MediaRouter.RouteInfo).name == name }
        list.performItemClick(list.getChildAt(at - list.firstVisiblePosition), at, list.getItemIdAtPosition(at))
    }

    /** Runs the main looper (advancing its clock) until [done] holds or [timeoutMillis] pass. */
    fun pumpUntil(timeoutMillis: Long = 15000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            if (done()) return true
            Thread.sleep(25)
        }
        return done()
    }

    /** Waits for the intent of the screen that [from] opens next; null when it opens none. */
    fun nextStarted(from: Activity): Intent? {
        var next: Intent? = null
        pumpUntil {
            next = shadowOf(from).nextStartedActivity
            next != null
        }
        return next
    }

    /** Starts the screen that [from] opens next, as the system would; null when it opens none. */
    fun follow(from: Activity): Activity? {
        val screen = nextStarted(from) ?: return null
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(screen.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, screen).setup().get()
    }

    /** Writes each screen shown to target/screens/<prefix>NN-<name>.png and prints what it shows. */
    class Screens(private val prefix: String = "") {
        private val dir = File(System.getProperty("screens.dir") ?: "target/screens")
        private var count = 0

        fun show(name: String, activity: Activity) {
            val root = activity.window.decorView
            val file = File(dir, "%s%02d-%s.png".format(prefix, ++count, name))
            writePng(root, file)
            println("screen ${file.name} (${activity.javaClass.simpleName}): " + texts(root).joinToString(" | "))
        }
    }

    /** Gives the device's network the internet capability ([online]) or none. */
    fun setOnline(online: Boolean) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { if (online) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    /** Taps the tile that shows [text] under [root]: its container takes the touch (down, then up within 250 ms). */
    fun tapTile(root: View, text: String) {
        fun find(view: View): View? = when (view) {
            is TextView -> view.takeIf { it.text.toString() == text }
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var tile: View = find(root)!!
        val down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0)
        while (!tile.dispatchTouchEvent(down)) tile = tile.parent as View
        tile.dispatchTouchEvent(MotionEvent.obtain(down.downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /** The texts that a screen shows, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Draws the view into a PNG file. */
    fun writePng(view: View, file: File) {
        val width = view.width.takeIf { it > 0 } ?: 1080
        val height = view.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
