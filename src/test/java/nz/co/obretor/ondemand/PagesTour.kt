package nz.co.obretor.ondemand

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.main.MainPlayActivity
import nz.co.obretor.ondemand.ui.splash.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The page screens as a user sees them, from a signed-in start: a show page (hero, season tabs,
 * episodes), another season, the show added to My List, a category grid before and after it loads
 * more, the My List page and a hub page (featured row, PrinoTra sections, favourites) and a movie's page (its note and hero; its ad row gets no fill) with its hero's My List, share, play and trailer; each opened by a NavigateEvent as a tile posts it. Writes
 * target/screens/pages-NN-*.png and prints what each shows. Not part of the test run (see the
 * surefire excludes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PagesTour {

    private val screens = AppRun.Screens("pages-")
    private val opened = ArrayList<Activity>()

    @Test
    fun pages() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val start = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val home = AppRun.follow(start) ?: return println("no screen after the start")
        screens.show("home", home)
        opened += home

        val show = open(NavigateEvent.Screen.SHOW, "/shows/coastal-patrol") { "S2 E1 · Return" in it }
        screens.show("show", show)
        findTabs(list(show))?.getTabAt(0)?.select()
        AppRun.pumpUntil { "S1 E1 · First Watch" in texts(show) }
        screens.show("show-season-1", show)

        show.findViewById<View>(R.id.ll_my_list).performClick()
        AppRun.pumpUntil(3000) { false }
        screens.show("show-my-list-added", show)

        val category = open(NavigateEvent.Screen.CATEGORY, "/categories/drama") { "Drama" in it }
        val tiles = { category.findViewById<RecyclerView>(R.id.content_grid_recycler)?.adapter?.itemCount ?: 0 }
        AppRun.pumpUntil { tiles() == 8 }
        screens.show("category", category)
        AppRun.pumpUntil { list(category).scrollBy(0, 2000); tiles() == 9 }
        AppRun.pumpUntil(2000) { false }
        screens.show("category-more", category)

        val myList = open(NavigateEvent.Screen.CATEGORY, "/categories/my-list") { "Coastal Patrol" in it }
        screens.show("my-list", myList)

        val hub = open(NavigateEvent.Screen.CATEGORY, "/hubs/summer") { "Edge of Your Seat" in it }
        screens.show("hub", hub)

        val movie = open(NavigateEvent.Screen.SHOW, "/shows/southern-skies") { it.any { t -> t.trim() == "PLAY" } }
        screens.show("movie", movie)
        AppRun.pumpUntil { list(movie).scrollBy(0, 400); "Leaving at the end of summer: watch it while you can." in texts(movie) }
        screens.show("movie-note", movie)
        list(movie).scrollToPosition(0)
        AppRun.pumpUntil(500) { false }

        // The movie's hero: My List, share, play and the trailer.
        movie.findViewById<View>(R.id.ll_my_list).performClick()
        AppRun.pumpUntil(3000) { false }
        screens.show("movie-my-list-added", movie)
        movie.findViewById<View>(R.id.ll_share).performClick()
        println("share sends: " + shadowOf(movie).nextStartedActivity?.getStringExtra(Intent.EXTRA_TEXT))
        for ((button, name) in listOf(R.id.btn_play to "movie-play", R.id.ll_trailer to "movie-trailer")) {
            AppRun.pumpUntil(600) { false }  // BaseActivity's navigation debounce
            movie.findViewById<View>(button).performClick()
            val player = AppRun.follow(movie) ?: return println("no player for $name")
            AppRun.pumpUntil(3000) { false }
            screens.show(name, player)
            player.finish()
        }
    }

    /** Posts the event as a tile does and starts the page screen that an open screen starts for it. */
    private fun open(to: NavigateEvent.Screen, path: String, ready: (List<String>) -> Boolean): MainPlayActivity {
        OnDemandApp.postEvent(NavigateEvent.createWithPath(to, path))
        var intent: Intent? = null
        AppRun.pumpUntil {
            intent = opened.firstNotNullOfOrNull { shadowOf(it).nextStartedActivity }
            intent != null
        }
        val page = Robolectric.buildActivity(MainPlayActivity::class.java, intent).setup().get()
        opened += page
        AppRun.pumpUntil { ready(texts(page)) }
        AppRun.pumpUntil(1500) { false }
        return page
    }

    private fun list(page: Activity) = page.findViewById<RecyclerView>(R.id.page_recycler_view)

    private fun texts(page: Activity) = AppRun.texts(list(page))

    private fun findTabs(view: View): TabLayout? = when (view) {
        is TabLayout -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findTabs(view.getChildAt(it)) }
        else -> null
    }
}
