/*
 * Opens MainPlayActivity screens from a signed-in HomeActivity by posting NavigateEvents, then
 * checks the text they render, their tabs and the server's state. The open helper builds a
 * HomeActivity, posts the event and takes the started page through AppRun.follow. Tests that need
 * lifecycle control instead pull the started intent from Home's shadow and build MainPlayActivity
 * themselves, so they can pause, resume, recreate or save its state. Text checks read the page's
 * RecyclerView through AppRun.texts, and My List checks fetch the server's My List page afresh
 * each time.
 */
package nz.co.obretor.ondemand.play.ui.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.common.service.PreferencesServiceBroker
import app.model.FavouriteFlag
import collection.CollectionController
import standin.server.ContentCatalog
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.widget.ExpandableTextView
import nz.co.obretor.ondemand.ui.home.HomeActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Page screens opened from a signed-in app the way a tile opens them (a NavigateEvent on the bus).
 */
@RunWith(RobolectricTestRunner::class)
class MainPlayActivityTest {

    @Before
    fun setUp() {
        // Every test starts from a fresh server and a signed-in account, since My List and
        // favourites belong to that account.
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
    }

    /**
     * HomeActivity must exist before the event is posted, because the page is taken as the next
     * activity Home starts; the cast fails if Home starts anything else.
     */
    private fun open(screen: NavigateEvent.Screen, path: String): MainPlayActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        OnDemandApp.postEvent(NavigateEvent.createWithPath(screen, path))
        return AppRun.follow(home) as MainPlayActivity
    }

    /**
     * Only text inside the page's main list is collected, so views outside that list never match.
     */
    private fun texts(activity: MainPlayActivity) = AppRun.texts(activity.findViewById(R.id.page_recycler_view))

    @Test
    fun showPageHasHeroSeasonsAndEpisodes() {
        val page = open(NavigateEvent.Screen.SHOW, "/shows/coastal-patrol")
        // The last season opens first.
        assertTrue(texts(page).toString(), AppRun.pumpUntil { texts(page).containsAll(listOf("Coastal Patrol", "Season 1", "Season 2", "S2 E1 · Return")) })
        // A tap on the episode's shortened synopsis opens it and plays nothing.
        val synopsis = page.findViewById<ExpandableTextView>(R.id.show_video_synopsis)
        // The synopsis starts shortened, ending in " More".
        assertTrue(synopsis.text.startsWith("A year after") && synopsis.text.endsWith(" More"))
        synopsis.performClick()
        AppRun.pumpUntil(500) { false }
        assertTrue(synopsis.isExpanded)
        // No started activity means the tap only expanded the text and played nothing.
        assertNull(shadowOf(page).nextStartedActivity)

        // The season tabs sit inside the list's items, so they are found by walking the view tree.
        val tabs = findTabs(page.findViewById(R.id.page_recycler_view))!!
        tabs.getTabAt(0)!!.select()
        // Selecting the first tab must replace Season 2's episodes with Season 1's, not add to
        // them.
        assertTrue(texts(page).toString(), AppRun.pumpUntil { "S1 E1 · First Watch" in texts(page) && "S2 E1 · Return" !in texts(page) })
    }

    @Test
    fun myListAddsAndRemovesTheShow() {
        val page = open(NavigateEvent.Screen.SHOW, "/shows/river-road")
        assertTrue(AppRun.pumpUntil { "My List" in texts(page) })
        page.findViewById<View>(R.id.ll_my_list).performClick()
        // myList reads the server, so this checks that the tap reached the account, not just that
        // the button changed.
        assertTrue(AppRun.pumpUntil { "River Road" in myList() })
        // Home's My List tab lists it.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Selecting the favourites item switches Home to its My List tab.
        home.bottomNavigationView!!.selectedItemId = R.id.bottom_navigation_favourites
        // Its belt lists the account's shows, the newest last: scrolled along as a user would.
        val belt = { (home.router!!.backstack.last().controller as CollectionController).recyclerView?.findViewById<RecyclerView>(R.id.belt_recycler) }
        // Each pass scrolls the belt 2000 further to the right until the show, listed last, is
        // laid out and its title is found anywhere in the window.
        assertTrue(AppRun.pumpUntil { belt()?.scrollBy(2000, 0); "River Road" in AppRun.texts(home.window.decorView) })
        // A second tap on the same page takes the show off the list again.
        page.findViewById<View>(R.id.ll_my_list).performClick()
        assertTrue(AppRun.pumpUntil { "River Road" !in myList() })
    }

    @Test
    fun categoryGridLoadsMoreOnScroll() {
        val page = open(NavigateEvent.Screen.CATEGORY, "/categories/drama")
        val tiles = { page.findViewById<RecyclerView>(R.id.content_grid_recycler)?.adapter?.itemCount ?: 0 }
        // The first load gives 8 tiles; the wait also needs "Drama" in the page text.
        assertTrue(AppRun.pumpUntil { tiles() == 8 && "Drama" in texts(page) })
        val list = page.findViewById<RecyclerView>(R.id.page_recycler_view)
        // Each pass scrolls the outer list 2000 further down until the grid has loaded one more
        // tile, taking the count from 8 to 9.
        assertTrue("${tiles()} tiles", AppRun.pumpUntil { list.scrollBy(0, 2000); tiles() == 9 })
    }

    @Test
    fun pageReloadsOnReturn() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        OnDemandApp.postEvent(NavigateEvent.createWithPath(NavigateEvent.Screen.CATEGORY, "/categories/my-list"))
        // Polls Home's shadow until the page's intent has been started, since the posted event is
        // not handled at once.
        val intent = org.robolectric.Shadows.shadowOf(controller.get()).let { shadow -> var i: android.content.Intent? = null; AppRun.pumpUntil { i = shadow.nextStartedActivity; i != null }; i }
        val page = Robolectric.buildActivity(MainPlayActivity::class.java, intent).setup()
        assertTrue(AppRun.pumpUntil { "You haven't added any shows yet" in texts(page.get()) })
        // Added elsewhere while the page is away (another screen on top), then back to it.
        page.pause()
        // The favourite is posted straight to the preferences API while the page is paused, so
        // only a reload on resume can bring it onto the page.
        PreferencesServiceBroker.instance.apiService.postFavourite("${ContentCatalog.SHOWS}/kitchen-kings/favourite", FavouriteFlag(true)).blockingGet()
        page.resume()
        // "Kitchen Kings" can appear only if resuming made the page load its content again.
        assertTrue(AppRun.pumpUntil { "Kitchen Kings" in texts(page.get()) })
    }

    /**
     * The h1600dp qualifier gives a tall screen, so more of the page is laid out without
     * scrolling.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1600dp")
    fun moviePageShowsItsNoteAndHero() {
        val page = open(NavigateEvent.Screen.SHOW, "/shows/southern-skies")
        // A "PLAY" button counts after trimming its text, since the label may carry padding
        // spaces.
        assertTrue(texts(page).toString(), AppRun.pumpUntil { texts(page).containsAll(listOf("Southern Skies", "Leaving at the end of summer: watch it while you can.")) && texts(page).any { it.trim() == "PLAY" } })
        // The movie hero's My List reaches the account's list on the server.
        page.findViewById<View>(R.id.ll_my_list).performClick()
        assertTrue(AppRun.pumpUntil { "Southern Skies" in myList() })
    }

    @Test
    fun hubPageShowsItsRows() {
        // City Hospital is made a favourite before the hub opens, so it appears in the favourites
        // below the hub's rows.
        PreferencesServiceBroker.instance.apiService.postFavourite("${ContentCatalog.SHOWS}/city-hospital/favourite", FavouriteFlag(true)).blockingGet()
        val page = open(NavigateEvent.Screen.CATEGORY, "/hubs/summer")
        assertTrue(texts(page).toString(), AppRun.pumpUntil { texts(page).containsAll(listOf("Summer Picks", "Feel Good", "Edge of Your Seat")) })
        // The account's favourites below them.
        val list = page.findViewById<RecyclerView>(R.id.page_recycler_view)
        // Scrolls 1000 further down per pass until the favourites are laid out.
        assertTrue(texts(page).toString(), AppRun.pumpUntil { list.scrollBy(0, 1000); "City Hospital" in texts(page) })
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1600dp")
    fun sectionListSwitchesSeasonsAndSections() {
        val page = open(NavigateEvent.Screen.SHOW, "/shows/night-shift")
        val list = { page.findViewById<View>(R.id.page_recycler_view) }
        assertTrue(texts(page).toString(), AppRun.pumpUntil { "S2 E1 · Graveyard" in texts(page) })
        // tab matches on the tab's own text or on its custom view's text, so labels set either way
        // are found.
        tab(list(), "Season 1")!!.select()
        assertTrue(texts(page).toString(), AppRun.pumpUntil { "S1 E1 · Midnight" in texts(page) })
        tab(list(), "More Like This")!!.select()
        // More Like This must show "Coastal Patrol" with "Season 1" gone from the page text.
        assertTrue(texts(page).toString(), AppRun.pumpUntil { "Coastal Patrol" in texts(page) && "Season 1" !in texts(page) })
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1600dp")
    fun selectedSeasonComesBackAfterRecreate() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        OnDemandApp.postEvent(NavigateEvent.createWithPath(NavigateEvent.Screen.SHOW, "/shows/night-shift"))
        var intent: android.content.Intent? = null
        // Polls Home's shadow until the page's intent has been started.
        AppRun.pumpUntil { intent = org.robolectric.Shadows.shadowOf(home).nextStartedActivity; intent != null }
        val page = Robolectric.buildActivity(MainPlayActivity::class.java, intent).setup()
        assertTrue(texts(page.get()).toString(), AppRun.pumpUntil { "S2 E1 · Graveyard" in texts(page.get()) })
        tab(page.get().findViewById(R.id.page_recycler_view), "Season 1")!!.select()
        assertTrue(AppRun.pumpUntil { "S1 E1 · Midnight" in texts(page.get()) })
        // Recreating keeps the same controller; the check needs Season 1's episode shown and
        // Season 2's gone.
        page.recreate()
        assertTrue(texts(page.get()).toString(), AppRun.pumpUntil { "S1 E1 · Midnight" in texts(page.get()) && "S2 E1 · Graveyard" !in texts(page.get()) })
        // And from saved state alone (a new controller, as after the process was ended).
        val saved = android.os.Bundle(); page.saveInstanceState(saved); page.pause().stop()
        // A new controller built only from the saved Bundle must also come back on Season 1.
        val again = Robolectric.buildActivity(MainPlayActivity::class.java, intent).setup(saved)
        assertTrue(texts(again.get()).toString(), AppRun.pumpUntil { "S1 E1 · Midnight" in texts(again.get()) && "S2 E1 · Graveyard" !in texts(again.get()) })
    }

    /**
     * Depth-first search that returns the first tab whose text, or whose custom TextView's text,
     * equals label, or null when no tab matches.
     */
    private fun tab(view: View, label: String): TabLayout.Tab? = when (view) {
        is TabLayout -> (0 until view.tabCount).mapNotNull { view.getTabAt(it) }
            .firstOrNull { it.text == label || (it.customView as? android.widget.TextView)?.text == label }
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { tab(view.getChildAt(it), label) }
        else -> null
    }

    /** The show titles on the account's My List page, as the server gives it now. */
    private fun myList(): List<String?> {
        val broker = ServiceProvider2.getContentServiceBroker()
        // Clears the broker's cache so the page is fetched from the server rather than served from
        // an earlier copy.
        broker.clearCache()
        val page = ContentServiceBroker.getPage(broker, "/categories/my-list").blockingGet()
        // Flattens every module's items in the main slot into their labels; a page with no main
        // slot gives an empty list.
        return page.mainSlot?.modules.orEmpty().flatMap { it.items }.map { it.label }
    }

    /**
     * Returns the first TabLayout met in a depth-first walk of the view tree, or null if there is
     * none.
     */
    private fun findTabs(view: View): TabLayout? = when (view) {
        is TabLayout -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findTabs(view.getChildAt(it)) }
        else -> null
    }
}
