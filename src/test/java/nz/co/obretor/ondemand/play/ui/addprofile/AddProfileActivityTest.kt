/*
 * Drives AddProfileActivity against a freshly signed-in account. One test tries a save that is
 * refused, picks an icon in ProfileIconsActivity and makes an accepted save, then checks the
 * result on the server's profile list. The picker is built by hand from the intent the form
 * started for a result, and its result is fed back with receiveResult, so the round trip between
 * the two activities is played out in the test. The other test reaches the picker with
 * AppRun.follow and checks the colour each tile draws.
 */
package nz.co.obretor.ondemand.play.ui.addprofile

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.profileicons.ProfileIconsActivity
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
import profileicon.IconViewHolder
import profileicon.ProfileIconAdapter

/**
 * Adding a profile through the form puts it on the server's list, with the icon picked in the icon
 * picker; an empty first name is refused; the icon picker shows the server's icons.
 */
@RunWith(RobolectricTestRunner::class)
class AddProfileActivityTest {

    @Before
    fun setUp() {
        // Each test starts from a fresh server and a signed-in account, since both read or change
        // that account's profiles.
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
    }

    /**
     * Reads the names from the server on every call, so each assertion sees what was actually
     * saved there.
     */
    private fun serverNames() = ConsumerServiceBroker.instance.getConsumerProfiles().blockingGet().map { it.firstName }

    @Test
    fun addsProfileWithPickedIconAndRefusesEmptyName() {
        val before = serverNames()
        val activity = Robolectric.buildActivity(AddProfileActivity::class.java).setup().get()
        // Waits until the form has an icon selected before anything is saved.
        AppRun.pumpUntil(5000) { activity.selectedProfileIconId != null }

        // Only the year is filled, leaving the first name empty for the refusal check.
        activity.year.text = "2012"
        activity.findViewById<Button>(R.id.add_profile_save).performClick()
        AppRun.pumpUntil(1000) { false }
        assertNotNull(activity.firstName.error)
        assertFalse(activity.isFinishing)
        // A refused save must leave the server's profile list unchanged.
        assertEquals(before, serverNames())

        // The icon opens the picker, whose grid ProfileIconAdapter binds; the icon tapped comes back.
        activity.findViewById<View>(R.id.add_profile_icon).performClick()
        // This intent is used twice: to build the picker and to match the result handed back
        // later.
        val pick = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ProfileIconsActivity::class.java, pick.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.profile_icons_list)
        assertTrue(grid.adapter is ProfileIconAdapter)
        // Position 3 is the third icon after the header at position 0; the check below expects it
        // to be "weka".
        assertTrue(AppRun.pumpUntil { grid.findViewHolderForAdapterPosition(3) != null })
        grid.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertTrue(AppRun.pumpUntil { picker.isFinishing })
        // Hands the picker's result code and intent back to the form, as the system does when the
        // picker returns.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("weka", activity.selectedProfileIconId)

        activity.firstName.text = "robin"
        activity.findViewById<Button>(R.id.add_profile_save).performClick()
        assertTrue(AppRun.pumpUntil { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // "robin" is typed but "Robin" must reach the server, so the name arrives capitalised, and
        // the new profile comes last in the list.
        assertEquals(before + "Robin", serverNames())
        assertEquals("weka", ConsumerServiceBroker.instance.getConsumerProfiles().blockingGet().last().iconId)
    }

    @Test
    fun iconPickerShowsTheIconsInTheirColours() {
        // The image loader fetches only on a network with internet.
        AppRun.setOnline(true)
        val activity = Robolectric.buildActivity(AddProfileActivity::class.java).setup().get()
        // Waits for the form's icon list to load before the icon is tapped.
        AppRun.pumpUntil(5000) { activity.profileIcons.isNotEmpty() }
        activity.findViewById<View>(R.id.add_profile_icon).performClick()
        val picker = AppRun.follow(activity) as ProfileIconsActivity
        val list = picker.findViewById<RecyclerView>(R.id.profile_icons_list)
        // Position 0 is the header; each tile's image is its icon's one colour (kiwi, tui, weka in config.json).
        val colour = { position: Int ->
            ((list.findViewHolderForAdapterPosition(position) as? IconViewHolder)?.iconImage?.drawable as? BitmapDrawable)?.bitmap?.getPixel(1, 1)
        }
        // A tile gives a pixel only once its image is a loaded BitmapDrawable, so the wait runs
        // until all three tiles give one.
        assertTrue(AppRun.pumpUntil { (1..3).all { colour(it) != null } })
        // The colours are written as ARGB literals that exceed Int.MAX_VALUE, so they are Longs
        // converted with toInt to match the signed Int that getPixel returns; for example,
        // 0xFFF9A825 becomes a negative Int.
        assertEquals(listOf(0xFFF9A825, 0xFF1E3A8A, 0xFF8D6E63).map { it.toInt() }, (1..3).map(colour))
    }
}
