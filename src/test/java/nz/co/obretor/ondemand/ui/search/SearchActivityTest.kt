package nz.co.obretor.ondemand.ui.search

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.main.MainPlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Search against the stand-in server: the popular list for an empty query, the shows found for a
 * typed one, each cut to full rows of the phone's two-column grid; a tap opens the show.
 */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @Test
    fun popularThenFoundShowsThenTapOpensShow() {
        AppRun.useStandInServer()
        val activity = Robolectric.buildActivity(SearchActivity::class.java, Intent()).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_results)
        val input = activity.findViewById<EditText>(R.id.et_search_query)
        val popular = listOf("Popular", "Mountain Rescue", "Harbour Lights", "Island Kitchen", "Kitchen Kings")
        // five popular shows: the fifth, alone on its row, is left out
        assertTrue(AppRun.pumpUntil { AppRun.texts(list) == popular })

        input.setText("harbour")
        assertTrue(AppRun.pumpUntil { AppRun.texts(list) == listOf("Harbour Lights", "Harbour Patrol") })
        // one show found ("rescue"): no full row, so no tiles
        input.setText("rescue")
        assertTrue(AppRun.pumpUntil { AppRun.texts(list).isEmpty() })
        input.setText("")
        assertTrue(AppRun.pumpUntil { AppRun.texts(list) == popular })

        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        var next: Intent? = null
        assertTrue(AppRun.pumpUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null })
        assertEquals(MainPlayActivity::class.java.name, next!!.component!!.className)
        assertEquals("/shows/harbour-lights", next!!.getStringExtra("key.path"))
    }
}
