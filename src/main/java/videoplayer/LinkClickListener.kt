package videoplayer

import android.content.Intent
import android.net.Uri
import android.view.View
import nz.co.obretor.ondemand.play.ui.video.OnDemandVideoPlayerController

/** An ad's click-through: opens [uri] outside the app and tells the ad's Open Measurement session of the click. */
class LinkClickListener(val uri: Uri, val controller: OnDemandVideoPlayerController) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        controller.startActivity(intent)
        controller.openMeasurementLogger?.reportClick()
    }
}
