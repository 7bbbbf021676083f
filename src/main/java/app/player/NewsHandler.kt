/*
 * Main-thread Handler that makes the news controller's controls visible on message 1 and ignores
 * other codes; it holds the controller weakly, so messages handled after the controller is
 * collected do nothing.
 */
package app.player

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference
import nz.co.obretor.ondemand.play.ui.video.NewsVideoPlayerController

class NewsHandler(controller: NewsVideoPlayerController) : Handler(Looper.getMainLooper()) {
    val controllerRef = WeakReference(controller)
    override fun handleMessage(message: Message) {
        val controller = controllerRef.get() ?: return
        when (message.what) {
            1 -> controller.setControlsVisible(true)
        }
    }
}
