/*
 * Covers two dialog flows. In the first, LiveVideoPlayerActivity opened for a channel path the
 * server lacks shows the service-error AlertDialog. Its Cancel button posts one BUTTON_CLICKED
 * AlertDialogEvent on the app's event bus, removes the dialog and leaves the player open. In the
 * second, StartActivity under a London default time zone shows the location alert, whose link
 * starts an https VIEW intent. Each dialog is found by its tag in the activity's fragment manager.
 */
package nz.co.obretor.ondemand.ui.dialog

import android.content.Intent
import android.view.View
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.splash.StartActivity
import nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivity
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AlertDialogTest {

    class Events {
        val seen = ArrayList<AlertDialogEvent>()
        @Subscribe
        fun onEvent(event: AlertDialogEvent) {
            seen.add(event)
        }
    }

    /** The service error of a channel that can't be had: its Cancel button posts its click and closes the dialog; the screen stays. */
    @Test
    fun buttonPostsItsClickAndCloses() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        AppRun.setOnline(true)
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveVideoPlayerActivity::class.java).putExtra("key.path", "/livetv/no-such-channel")
        val player = Robolectric.buildActivity(LiveVideoPlayerActivity::class.java, intent).setup().get()
        val tag = BaseActivity.SERVICE_ERROR_DIALOG_TAG
        // The test waits for the dialog's view, not just the fragment, because requireView throws
        // until that view exists.
        assertTrue(AppRun.pumpUntil { (player.supportFragmentManager.findFragmentByTag(tag) as AlertDialog?)?.view != null })
        val dialog = player.supportFragmentManager.findFragmentByTag(tag) as AlertDialog
        println("service error: " + AppRun.texts(dialog.requireView()).joinToString(" | "))
        // The collector is registered only after the dialog is up, so it records just the events
        // caused by the click.
        val events = Events().also { OnDemandApp.instance.eventBus.register(it) }
        dialog.requireView().findViewById<View>(R.id.alert_button_cancel).performClick()
        // The condition never holds, so this only lets the click's work run until the limit.
        AppRun.pumpUntil(1000) { false }
        val shown = player.supportFragmentManager.findFragmentByTag(tag) != null
        println("after Cancel: events ${events.seen.map { "${it.type} ${player.resources.getResourceEntryName(it.buttonId)}" }}, dialog shown $shown, player finishing ${player.isFinishing}")
        assertEquals(AlertDialogEvent.EventType.BUTTON_CLICKED, events.seen.single().type)
        // The test fails if the dialog is still attached or if the player is finishing.
        assertFalse(shown || player.isFinishing)
    }

    /** Outside New Zealand's time zones the start warns, and the warning's link opens its help page. */
    @Test
    fun timeZoneWarningOpensItsHelpPage() {
        AppRun.useStandInServer()
        // Per the test's comment, a time zone outside New Zealand's is what makes the start show
        // its warning.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"))
        val start = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val tag = BaseActivity.LOCATION_ALERT_DIALOG_TAG
        assertTrue(AppRun.pumpUntil { (start.supportFragmentManager.findFragmentByTag(tag) as AlertDialog?)?.view != null })
        val dialog = start.supportFragmentManager.findFragmentByTag(tag) as AlertDialog
        println("time-zone warning: " + AppRun.texts(dialog.requireView()).joinToString(" | "))
        dialog.requireView().findViewById<View>(R.id.alert_dialog_link).performClick()
        // This is read without pumping, so the link's click must start the activity at once.
        val opened = shadowOf(start).nextStartedActivity
        println("link opens: ${opened.action} ${opened.data}")
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https", opened.data?.scheme)
    }
}
