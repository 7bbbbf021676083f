/*
 * Abstract fragment that relays loading-screen and force-update calls to a LoadingListener found
 * at attach time. It looks first at the parent fragment and then at the host context. The listener
 * is cleared in onDetach, so relayed calls made before attach or after detach do nothing.
 * Subclasses supply the layout that onCreateView inflates and may override handleAlertDialogEvent,
 * which onEvent calls after throttling bursts of events. Each onCreate logs the concrete class
 * name to Crashlytics.
 */
package ui.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.greenrobot.eventbus.Subscribe
import nz.co.obretor.ondemand.events.AlertDialogEvent
import java.util.Date

/**
 * A [Fragment] that forwards loading screen and force update calls to the attached [LoadingListener].
 */
abstract class BaseFragment : Fragment(), LoadingListener {

    /**
     * Null until the first onCreate; true only when that first creation has no saved state, and
     * set to false on every pause.
     */
    private var isFirstCreate: Boolean? = null
    private var listener: LoadingListener? = null

    /**
     * Wall-clock millis of the last AlertDialogEvent seen; 0 means none yet, which lets the first
     * event through.
     */
    private var lastEventTime: Long = 0

    /**
     * Never null: returns a new empty Bundle when no arguments are set, but that Bundle is not
     * stored, so writes to it are lost.
     */
    @get:Synchronized
    val safeArguments: Bundle
        get() = arguments ?: Bundle()

    abstract fun layoutResId(): Int

    /**
     * Handle an [AlertDialogEvent] raised.
     * @param event [AlertDialogEvent] sent
     */
    open fun handleAlertDialogEvent(event: AlertDialogEvent): Boolean {
        // The default ignores the event, and onEvent does not use the return value.
        return false
    }

    /**
     * Forwards the force update check to the attached listener.
     */
    final override fun checkForForceUpdate() {
        listener?.checkForForceUpdate()
    }

    final override fun dismissLoadingScreen() {
        listener?.dismissLoadingScreen()
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener stays null if neither the parent fragment nor the context implements
        // LoadingListener.
        if (parentFragment != null) {
            try {
                listener = parentFragment as? LoadingListener
            } catch (e: ClassCastException) {
            }

        }
        if (listener == null) {
            listener = context as? LoadingListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseCrashlytics.getInstance().log("BaseFragment onCreate name=" + javaClass.simpleName)
        isFirstCreate = isFirstCreate == null && savedInstanceState == null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutResId(), container, false)
    }

    final override fun onDestroy() {
        super.onDestroy()
    }

    final override fun onDetach() {
        super.onDetach()

        // Dropping the reference stops relayed calls from reaching a detached host.
        listener = null
    }

    @Subscribe
    fun onEvent(event: AlertDialogEvent) {
        // Drop events arriving within 500 ms of the previous one
        val prevTime = lastEventTime
        lastEventTime = Date().time
        // For example, with events at 1000 and 1300 ms the second is dropped but still updates
        // lastEventTime, so a steady stream every 300 ms drops all but the first.
        if (prevTime > 0 && lastEventTime - prevTime < 500) return

        handleAlertDialogEvent(event)
    }

    override fun onPause() {
        super.onPause()
        isFirstCreate = false
    }

    final override fun showLoadingScreen() {
        listener?.showLoadingScreen()
    }
}
