package app.page

import android.content.Context
import app.presenter.PageSlotsHolder
import com.bluelinelabs.conductor.Controller
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot

/**
 * What a page presenter asks of the screen that shows the page.
 */
interface PageView {
    val context: Context?
        get() = (this as? Controller)?.activity

    fun populateSlot(slot: Slot, slotsHolder: PageSlotsHolder, firstOfGroup: Boolean)

    /**
     * Called once every slot of the page is in.
     */
    fun populateSlots(slotsHolder: PageSlotsHolder) {}

    fun clear()
    fun loadBackground(background: String?)
    fun showOverlay()
    fun hideOverlay()
    fun showLoadingScreen()
    fun dismissLoadingScreen()
    fun finishActivity()
    fun refresh()
    fun show()
}
