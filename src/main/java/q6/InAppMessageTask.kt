package q6

import android.app.Activity
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.play.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.ui.dialog.AlertDialog

/**
 * The click listener of an in-app message's dialog: following a link in the message is tracked
 * as a redirect, with the same message properties as the "shown" events.
 */
class InAppMessageTask(
    private val helper: InAppMessageHelper,
    private val shownBundle: SegmentAnalyticsBundle,
    private val activity: Activity,
    private val shownLogBundle: SegmentAnalyticsBundle
) : AlertDialog.OnClickListenerAlertDialog {

    override fun onClick(event: AlertDialogEvent) {
        if (event.type != AlertDialogEvent.EventType.LINK_CLICKED) return
        val redirect = Segment.instance.createBundle(AnalyticsEvent.IterableMsgRedirect)
        val redirectLog = Segment.instance.createLogBundle(AnalyticsEvent.IterableMsgRedirect)
        shownBundle.properties?.let { redirect.properties?.putAll(it) }
        shownLogBundle.properties?.let { redirectLog.properties?.putAll(it) }
        event.args?.getString(AlertDialogEvent.KEY_URL)?.let {
            redirect.properties?.put("url", it)
            redirectLog.properties?.put("url", it)
        }
        Segment.instance.track(activity, redirect, false)
        Segment.instance.track(activity, redirectLog, true)
    }
}
