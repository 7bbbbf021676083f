/*
 * Handles touches in one of three ways, chosen by kind. Kind 0 treats target as a
 * ContentViewHolder and turns quick presses into item clicks. Kind 1 treats it as a View, hides
 * its keyboard and focuses the touched view. Any other kind treats it as LiveVideoPlayerActivity.
 * A target of the wrong type throws ClassCastException at its cast.
 */
package app.ui.belt

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.welveza.core4.extensions.hideKeyboard

/**
 * Touch listener shared by several screens; [kind] selects how [target] is handled.
 */
class TouchListener(
    val target: Any,
    val kind: Int,
    ) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                target as app.ui.belt.ContentViewHolder
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        target.lastTouchTime = SystemClock.uptimeMillis()
                        target.belt?.fadeIn()
                    }
                    MotionEvent.ACTION_UP -> {
                        // Example: a press at 1000 ms released at 1200 ms (200 ms) counts as a
                        // click. Released at 1300 ms, it does not.
                        if ((SystemClock.uptimeMillis() - target.lastTouchTime) < 250) {
                            target.lastTouchTime = 0L // reset
                            target.onItemClick(target.layoutPosition)
                        }
                        target.belt?.fadeOut()
                    }
                    MotionEvent.ACTION_CANCEL -> target.belt?.fadeOut()
                }
                // Every event is consumed, so the container's own click handling never runs.
                return true
            }
            1 -> {
                target as android.view.View
                target.hideKeyboard()
                view.requestFocus()
                // Returning false lets the view and other listeners still handle the event.
                return false
            }
            else -> {
                target as nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivity
                return target.consumeTouchEvents
            }
        }
    }
}
