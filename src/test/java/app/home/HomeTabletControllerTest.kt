package app.home

import android.view.View
import android.view.ViewGroup
import com.welveza.core4.conductor.extensions.getCurrentController
import com.welveza.core4.extensions.toPx
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Home on a tablet, against the stand-in server: the tablet controller with its hero above the
 * page's belts, and the belts' margins beside the hero or, in compact mode, without it.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTabletControllerTest {

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    fun tabletHomeShowsHeroAndBelts() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val controller = home.router!!.getCurrentController() as HomeTabletController
        assertTrue(AppRun.pumpUntil { AppRun.texts(home.window.decorView).containsAll(listOf("Popular", "New This Week")) })
        assertEquals(View.VISIBLE, controller.heroContainer!!.visibility)
        assertTrue(controller.beltAdapter!!.itemCount > 0)

        // Beside the shown hero, with no news overlay shown, the belts reach 24dp further right.
        val belts = controller.beltContainer!!.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals((-24).toPx(home), belts.marginEnd)

        // Compact without a hero: the belts much further right, the hero buttons lifted.
        controller.heroContainer!!.visibility = View.GONE
        controller.updateButtonMargins(true)
        val buttons = home.findViewById<View>(R.id.home_hero_buttons_container).layoutParams as ViewGroup.MarginLayoutParams
        assertEquals((-202).toPx(home), belts.marginEnd)
        assertEquals(130.toPx(home), buttons.bottomMargin)
        println("tablet home: ${controller.beltContainer!!.childCount} belts, belt margin end ${belts.marginEnd}px")
    }
}
