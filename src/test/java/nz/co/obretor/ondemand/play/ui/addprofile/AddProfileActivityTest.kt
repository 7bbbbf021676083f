package nz.co.obretor.ondemand.play.ui.addprofile

import android.app.Activity
import android.widget.Button
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Adding a profile through the form puts it on the server's list; an empty first name is refused.
 */
@RunWith(RobolectricTestRunner::class)
class AddProfileActivityTest {

    @Before
    fun setUp() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
    }

    private fun serverNames() = ConsumerServiceBroker.instance.getConsumerProfiles().blockingGet().map { it.firstName }

    @Test
    fun addsProfileAndRefusesEmptyName() {
        val before = serverNames()
        val activity = Robolectric.buildActivity(AddProfileActivity::class.java).setup().get()
        AppRun.pumpUntil(5000) { activity.selectedProfileIconId != null }

        activity.year.text = "2012"
        activity.findViewById<Button>(R.id.add_profile_save).performClick()
        AppRun.pumpUntil(1000) { false }
        assertNotNull(activity.firstName.error)
        assertFalse(activity.isFinishing)
        assertEquals(before, serverNames())

        activity.firstName.text = "robin"
        activity.findViewById<Button>(R.id.add_profile_save).performClick()
        assertTrue(AppRun.pumpUntil { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(before + "Robin", serverNames())
    }
}
