/*
 * Handles clicks for the post-play plugin, with action choosing the response. Action 0 cancels the
 * countdown and then plays the next item. Action 1 and any unlisted value emit GO_BACK on the
 * plugin's state subject. Actions 2 to 4 only cancel the countdown.
 */
package ui.callbacks

import android.view.View
import nz.co.obretor.ondemand.ui.video.plugins.PostPlayPlugin
import nz.co.obretor.ondemand.ui.video.plugins.PostPlayState

class PostPlayClickListener(
    private val plugin: PostPlayPlugin,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                plugin.cancelCountdown()
                plugin.playNext()
            }
            1 -> plugin.stateSubject.onNext(PostPlayState.GO_BACK)
            2 -> {
                plugin.cancelCountdown()
            }
            3 -> {
                plugin.cancelCountdown()
            }
            4 -> {
                plugin.cancelCountdown()
            }
            else -> plugin.stateSubject.onNext(PostPlayState.GO_BACK)
        }
    }
}
