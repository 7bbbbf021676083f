package nz.co.obretor.ondemand

import android.app.Application
import android.os.Handler
import android.os.Looper
import nz.co.obretor.ondemand.ui.video.chromecast.ChromecastMediator
import org.greenrobot.eventbus.EventBus

/**
 * The Application base of the app: holds the app-wide state that screens and services read through
 * [instance], and the event bus that they talk over.
 */
open class OnDemandApp : Application() {

    companion object {
        @JvmStatic
        lateinit var instance: OnDemandApp
            private set

        @JvmStatic
        fun postEvent(event: Any) {
            instance.eventBus().post(event)
        }

        /**
         * Posts the event on the main thread after the delay.
         */
        @JvmStatic
        fun postEventDelayed(delayMillis: Long, event: Any) {
            Handler(Looper.getMainLooper()).postDelayed({ postEvent(event) }, delayMillis)
        }
    }

    private val eventBus: EventBus by lazy { EventBus.builder().build() }

    fun eventBus(): EventBus = eventBus

    override fun onCreate() {
        instance = this
        super.onCreate()
    }

    /** The app's one cast mediator, made on first use. */
    val chromecastMediator: ChromecastMediator by lazy { ChromecastMediator(this) }
}
