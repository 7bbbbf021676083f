// Stand-in for the vstb7 SDK's interactive ad player (the SDK runtime is not here): an ad player that takes the
// viewer's clicks and touches on the ad.
package interactive

import android.view.MotionEvent

interface InteractiveAdPlayer {
    fun sendAdClick()
    fun dispatchTouchEvent(event: MotionEvent): Boolean
}
