/*
 * Resumes the given video player when the dialog is dismissed; every mode value leads to the same
 * resume call.
 */
package app.ads

import android.content.DialogInterface
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer

class PlayerDismissListener(val player: BrightcoveVideoPlayer, val mode: Int) : DialogInterface.OnDismissListener  {
    override fun onDismiss(di: DialogInterface?) {
        when(mode) {
            0 -> player.resume()
            else -> player.resume()
        }

    }
}
