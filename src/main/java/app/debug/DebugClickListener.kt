package app.debug

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.ui.debug.DebugActivity

class DebugClickListener : View.OnClickListener {

    private val payloadActivity: DebugActivity?
    private val payloadView: ImageView?
    private val payloadKey: String
    /**
     * Set only by the constructors: 0 for the debug-value click and 1 for the animate-and-navigate
     * click.
     */
    private val mode : Int
    /**
     * Never null in mode 0, since that constructor takes a non-null value.
     */
    private val payloadString: String?
    private val payloadAnimation: Animation?

    /**
     * Constructor for a click that sets [value] under [key] in the debug activity.
     */
    constructor(activity: DebugActivity, key: String, value: String) {
        payloadActivity = activity
        payloadView = null
        payloadString = value
        payloadKey = key
        payloadAnimation = null
        mode = 0
    }

    /**
     * Constructor for a click that animates [view] and then opens the show screen for the path [key].
     */
    constructor(view: ImageView, animation: Animation, key: String) {
        payloadActivity = null
        payloadView = view
        payloadKey = key
        payloadString = null
        payloadAnimation = animation
        mode = 1
    }

    override fun onClick(view: View?) {
        when (mode) {
            /* Do debug action clicked */
            0 -> payloadActivity?.setDebugValue(payloadKey, payloadString?: "")

            /* Animate the view, then open the show screen for the path after a delay */
            else -> {
                payloadView?.startAnimation(payloadAnimation)
                // The 300 ms delay lets the animation start before the show screen opens.
                OnDemandApp.postEventDelayed(300, NavigateEvent.createFrom(NavigateEvent.Screen.SHOW).apply {
                    setExtras(Bundle().apply {
                        // The show screen receives the path in the extras under "key.path".
                        putString("key.path", payloadKey)
                    })
                    addFlag(4)
                    addFlag(2)
                })
            }
        }
    }

}
