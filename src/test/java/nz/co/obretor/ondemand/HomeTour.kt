package nz.co.obretor.ondemand

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.model.FavouriteFlag
import java.io.File
import nz.co.obretor.ondemand.common.service.PreferencesServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.register.LoginRegisterFragment
import nz.co.obretor.ondemand.ui.splash.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.ContentCatalog

/**
 * Home as a user sees it, against the stand-in server: start, log in, home with the menu's tabs and
 * the home page's belts, then each bottom tab (Live TV with a channel's schedule open and a programme's detail, Categories,
 * My List, More) and the profile switch from More. Writes target/screens/home-NN-*.png and prints
 * what each shows. Not part of the test run (see the surefire excludes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTour {

    private val screens = AppRun.Screens("home-")

    private fun shows(activity: Activity, vararg texts: String) =
        AppRun.pumpUntil { AppRun.texts(activity.window.decorView).containsAll(texts.toList()) }

    @Test
    fun home() {
        AppRun.useStandInServer()
        AppRun.setOnline(true)
        val start = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        AppRun.pumpUntil {
            start.supportFragmentManager.findFragmentById(R.id.base_login_registration_activity_content) is LoginRegisterFragment
        }
        start.findViewById<View>(R.id.login_register_login_button).performClick()
        val login = AppRun.follow(start)!!
        login.findViewById<EditText>(R.id.login_email).setText(AppRun.EMAIL)
        login.findViewById<EditText>(R.id.login_password).setText(AppRun.PASSWORD)
        login.findViewById<View>(R.id.login_button).performClick()
        val home = AppRun.follow(login) as HomeActivity
        shows(home, "Popular", "Movies", "Southern Skies")
        screens.show("home", home)

        tab(home, R.id.bottom_navigation_live_tv, "Channel One", "News Now")
        home.findViewById<RecyclerView>(R.id.live_tv_channels).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shows(home, "Watch live")
        screens.show("live-tv-channel", home)
        home.findViewById<ViewGroup>(R.id.live_channel_schedule).getChildAt(1).performClick()
        AppRun.pumpUntil(3000) { false }
        val detail = (home.supportFragmentManager.findFragmentByTag("epg_detail") as DialogFragment).dialog!!.window!!.decorView
        AppRun.writePng(detail, File(System.getProperty("screens.dir") ?: "target/screens", "home-03b-programme.png"))
        println("screen home-03b-programme.png (EpgDetailDialog): " + AppRun.texts(detail).joinToString(" | "))
        home.supportFragmentManager.findFragmentByTag("epg_detail").let { (it as DialogFragment).dismissAllowingStateLoss() }
        tab(home, R.id.bottom_navigation_categories, "All Shows")
        // A show on the account's list (as its page's My List button posts it) for the My List tab.
        PreferencesServiceBroker.instance.apiService.postFavourite("${ContentCatalog.SHOWS}/river-road/favourite", FavouriteFlag(true)).blockingGet()
        tab(home, R.id.bottom_navigation_favourites, "River Road")
        tab(home, R.id.bottom_navigation_more, "Switch profile")

        home.findViewById<View>(R.id.more_switch_profile).performClick()
        val profiles = AppRun.follow(home)!!
        AppRun.pumpUntil(3000) { false }
        screens.show("profile-switch", profiles)
    }

    private fun tab(home: HomeActivity, itemId: Int, vararg texts: String) {
        home.bottomNavigationView!!.selectedItemId = itemId
        shows(home, *texts)
        screens.show(home.resources.getResourceEntryName(itemId).removePrefix("bottom_navigation_").replace('_', '-'), home)
    }
}
