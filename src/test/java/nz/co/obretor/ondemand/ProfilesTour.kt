package nz.co.obretor.ondemand

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.profiles.ProfileContentViewHolder
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.addprofile.AddProfileActivity
import nz.co.obretor.ondemand.play.ui.profiles.ProfilesActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The profiles screens as a user sees them, against the stand-in server: signed in, the chooser
 * (manage mode), the add form refusing an empty name, then adding, renaming and deleting a profile,
 * the chooser shown after each step. Writes a PNG of each screen to target/screens/ and prints what
 * each shows. Not part of the test run (see the surefire excludes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfilesTour {

    private val screens = AppRun.Screens("profiles-")

    private fun show(name: String, activity: Activity) = screens.show(name, activity)

    private fun serverNames() = ConsumerServiceBroker.instance.getConsumerProfiles().blockingGet().map { it.firstName }

    private fun shows(chooser: Activity, name: String) = AppRun.texts(chooser.window.decorView).contains(name)

    @Test
    fun profiles() {
        AppRun.useStandInServer()
        AppRun.setOnline(true)
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val chooser = Robolectric.buildActivity(ProfilesActivity::class.java,
                Intent().putExtra(ProfilesActivity.EXTRA_MANAGE_MODE, true)).setup().get()
        val list = chooser.findViewById<RecyclerView>(R.id.profiles_list)
        AppRun.pumpUntil { list.adapter!!.itemCount > 3 }
        // Each profile's icon, as the image loader fetches it from the server.
        val icons = { (0 until list.childCount).mapNotNull { (list.getChildViewHolder(list.getChildAt(it)) as? ProfileContentViewHolder)?.iconView?.drawable } }
        AppRun.pumpUntil { icons().size == list.adapter!!.itemCount - 3 && icons().all { it is BitmapDrawable } }
        show("chooser", chooser)
        println("chooser icons: " + icons().map { Integer.toHexString((it as BitmapDrawable).bitmap.getPixel(1, 1)) })

        // "+" sits just before the footer
        AppRun.pumpUntil(1000) { false }
        list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 2)!!.itemView.performClick()
        val add = follow(chooser) as AddProfileActivity
        AppRun.pumpUntil(5000) { add.selectedProfileIconId != null }
        add.year.text = "2012"
        add.findViewById<Button>(R.id.add_profile_save).performClick()
        AppRun.pumpUntil(1000) { false }
        show("empty-name-refused", add)
        println("first name error: ${add.firstName.error}; still open: ${!add.isFinishing}; server: ${serverNames()}")

        add.firstName.text = "robin"
        add.findViewById<Button>(R.id.add_profile_save).performClick()
        back(add, chooser)
        AppRun.pumpUntil { shows(chooser, "Robin") }
        show("added", chooser)
        println("server: ${serverNames()}")

        val edit = editFromChooser(chooser, list, "Robin")
        show("edit", edit)
        edit.firstName.text = "robyn"
        edit.findViewById<Button>(R.id.add_profile_save).performClick()
        back(edit, chooser)
        AppRun.pumpUntil { shows(chooser, "Robyn") }
        show("renamed", chooser)
        println("server: ${serverNames()}")

        val delete = editFromChooser(chooser, list, "Robyn")
        delete.findViewById<View>(R.id.add_profile_delete).performClick()
        AppRun.pumpUntil(500) { false }
        show("delete-confirm", delete)
        delete.findViewById<View>(R.id.delete_profile_confirm).performClick()
        back(delete, chooser)
        AppRun.pumpUntil { !shows(chooser, "Robyn") }
        show("deleted", chooser)
        println("server: ${serverNames()}")
    }

    /** Opens the edit form of the profile named [name] from the chooser in manage mode. */
    private fun editFromChooser(chooser: Activity, list: RecyclerView, name: String): AddProfileActivity {
        AppRun.pumpUntil(500) { false }
        val position = (1 until list.adapter!!.itemCount).first { position ->
            list.findViewHolderForAdapterPosition(position)?.itemView?.let { AppRun.texts(it).contains(name) } == true
        }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val edit = follow(chooser) as AddProfileActivity
        AppRun.pumpUntil(5000) { edit.profileIcons.isNotEmpty() }
        return edit
    }

    /** Waits for [screen] to finish and hands its result to [to], as the system would. */
    private fun back(screen: Activity, to: Activity) {
        if (!AppRun.pumpUntil { screen.isFinishing }) println("${screen.javaClass.simpleName} did not finish")
        val shadow = shadowOf(screen)
        shadowOf(to).receiveResult(screen.intent, shadow.resultCode, shadow.resultIntent)
    }

    private fun follow(from: Activity): Activity =
        AppRun.follow(from) ?: error("no screen after ${from.javaClass.simpleName}")
}
