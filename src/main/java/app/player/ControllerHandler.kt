/*
 * Main-looper handler that shows a sport controller's controls when it gets a SHOW_CONTROLLER
 * message.
 */
package app.player

import android.os.Handler
import android.os.Looper
import android.os.Message

import java.lang.ref.WeakReference

import nz.co.obretor.ondemand.play.ui.video.LiveSportVideoPlayerController

class ControllerHandler(controller: LiveSportVideoPlayerController) : Handler(Looper.getMainLooper()) {

    /**
     * A weak reference keeps queued messages from holding the controller; once it is collected,
     * messages are dropped.
     */
    private val controllerRef = WeakReference(controller)

    override fun handleMessage(msg: Message) {
        val controller = controllerRef.get() ?: return
        when (msg.what) {
            SHOW_CONTROLLER -> controller.setControlsShown(true)
        }
    }

    companion object {
        const val SHOW_CONTROLLER = 1
    }
}
