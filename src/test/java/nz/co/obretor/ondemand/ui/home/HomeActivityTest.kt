/*
 * Logs in, builds HomeActivity and checks what it shows from the server. It checks belts from the
 * home page, the top tabs Home, Shows, Movies and Sport, a belt's saved scroll position, and the
 * Sport page replacing the belts. It also checks Live TV's controller and that back returns to
 * Home with one backstack entry. A second test logs out from More and checks that the server's
 * endpoint for the old access token has pushEnabled false. It also checks that StartActivity then
 * opens on LoginRegisterFragment.
 */
package nz.co.obretor.ondemand.ui.home

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.welveza.core4.conductor.extensions.getCurrentController
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.livetv.LiveTVController
import nz.co.obretor.ondemand.ui.register.LoginRegisterFragment
import nz.co.obretor.ondemand.ui.splash.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Home after log-in, against the stand-in server: the menu's links as top tabs, the home page's
 * modules as belts, a top tab's page in their place, a bottom tab's own screen, and back to Home;
 * logging out from More.
 */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    /**
     * Collects texts from the whole window, so tabs, belts and pages are all searched together.
     */
    private fun texts(activity: HomeActivity) = AppRun.texts(activity.window.decorView)

    @Test
    fun tabsAndBeltsFromTheMenuAndPages() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The current controller right after setup is HomeController; it is kept so the test can
        // read its belt container and view model later.
        val controller = home.router!!.getCurrentController() as HomeController
        assertTrue(AppRun.pumpUntil { texts(home).containsAll(listOf("Popular", "New This Week", "Harbour Lights")) })
        val tabs = home.findViewById<TabLayout>(R.id.home_tab_layout)
        assertEquals(listOf("Home", "Shows", "Movies", "Sport"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // A belt scrolled and settled keeps its first visible tile in the preferences.
        val popular = controller.beltContainer!!.getChildAt(0).findViewById<RecyclerView>(R.id.belt_recycler)
        // Scrolling to position 2 moves off the first tile, and a position for "Popular" is stored
        // only once the scroll settles, hence the wait.
        popular.smoothScrollToPosition(2)
        assertTrue(AppRun.pumpUntil { OnDemandApp.instance.preference().beltPositions["Popular"] != null })

        // Index 3 is Sport in the tab order asserted above.
        tabs.getTabAt(3)!!.select()
        assertTrue(AppRun.pumpUntil { texts(home).containsAll(listOf("Rugby", "Netball Live")) })
        // "Popular" being gone shows the Sport page replaced the home belts rather than being
        // added under them.
        assertTrue("Popular" !in texts(home))
        assertEquals(3, controller.viewModel!!.selectedTab)

        home.bottomNavigationView!!.selectedItemId = R.id.bottom_navigation_live_tv
        // This is checked without pumping: the controller swap happens at once, and only its
        // content needs the wait below.
        assertTrue(home.router!!.getCurrentController() is LiveTVController)
        assertTrue(AppRun.pumpUntil { texts(home).containsAll(listOf("Channel One", "Channel Two", "News Now")) })

        home.onBackPressed()
        assertEquals(R.id.bottom_navigation_home, home.bottomNavigationView!!.selectedItemId)
        // After back, the backstack holds exactly one controller, tagged with the Home item's id
        // as a string.
        assertEquals(listOf(R.id.bottom_navigation_home.toString()), home.router!!.backstack.map { it.tag() })
    }

    @Test
    fun logOutFromMoreTurnsThePushEndpointOffAndStartsSignedOut() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.bottomNavigationView!!.selectedItemId = R.id.bottom_navigation_more
        assertTrue(AppRun.pumpUntil { "Switch profile" in texts(home) })
        // The access token is read before logout, because the endpoint is looked up by it
        // afterwards.
        val accessToken = OnDemandApp.instance.token

        home.findViewById<View>(R.id.more_log_out).performClick()
        assertTrue(AppRun.pumpUntil { !OnDemandApp.instance.session().isLoggedIn() })
        // single fails if no endpoint, or more than one, holds that token.
        val endpoint = AppRun.server.pushEndpoints(AppRun.EMAIL).single { it["token"] == accessToken }
        assertEquals(false, endpoint["pushEnabled"])
        var next: Intent? = null
        // The intent is captured inside the condition because nextStartedActivity removes it;
        // earlier started intents are skipped until StartActivity appears.
        assertTrue(AppRun.pumpUntil { shadowOf(home).nextStartedActivity?.also { next = it }?.component?.className == StartActivity::class.java.name })
        val start = Robolectric.buildActivity(StartActivity::class.java, next).setup().get()
        assertTrue(AppRun.pumpUntil {
            start.supportFragmentManager.findFragmentById(R.id.base_login_registration_activity_content) is LoginRegisterFragment
        })
    }
}
