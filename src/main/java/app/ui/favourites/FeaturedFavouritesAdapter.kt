/*
 * Adapter that shows exactly one row for a module, built in code with Anko as a vertical layout
 * holding a bold title text and a regular body text. Both texts carry ids from ViewIds, so
 * FeaturedFavouritesViewHolder can find and fill them when bound. On construction the adapter
 * registers itself on the app event bus. It unregisters only when a PagePresenterEvent arrives for
 * which the wrapped FeaturedFavouritesItem's belongsTo check passes; any other presenter's event
 * leaves the subscription in place.
 */
package app.ui.favourites

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.github.chuross.recyclerviewadapters.ItemAdapter

import org.greenrobot.eventbus.Subscribe

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

import events.PageVisibleEvent
import app.presenter.AnalyticsParams
import app.ui.contentgrid.ViewIds
import appversion.PagePresenterEvent

class FeaturedFavouritesAdapter(context: Context, module: Module, parentPresenter: AnalyticsParams) : ItemAdapter<Any, RecyclerView.ViewHolder>(context) {

    /**
     * Presenter wrapper for the module; its belongsTo check decides which PagePresenterEvent ends
     * the bus subscription.
     */
    private val item = FeaturedFavouritesItem(module, parentPresenter)

    init {
        // The matching eventBus.unregister(this) call runs only when this item's own presenter sends a
        // PagePresenterEvent.
        OnDemandApp.instance.eventBus.register(this)
    }

    override fun getAdapterId() = 5

    override fun get(index: Int): Any = item.module

    /**
     * With a single row, get and onBindViewHolder ignore the index and always use the one module.
     */
    override fun getItemCount() = 1


    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        // The cast throws if another holder type arrives; onCreateViewHolder builds only this
        // type.
        holder as FeaturedFavouritesViewHolder
        holder.bind(item.module)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val ui = AnkoContext.create(parent.context, parent)

        val itemUi = ui.verticalLayout {
            id = ViewIds.firstViewId
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

            textView {
                id = ViewIds.secondViewId

                textSize = 14F
                // createFromAsset loads the font file from assets each time a holder is created.
                typeface = Typeface.createFromAsset(context.assets, "fonts/blacksans-bold.ttf")
                textColor = Color.WHITE

                textAlignment = View.TEXT_ALIGNMENT_CENTER

                gravity = Gravity.CENTER

            }.lparams {
                width = matchParent
                height = wrapContent
                topMargin = dip(16)
                bottomMargin = dip(8)
            }

            textView {
                id = ViewIds.thirdViewId
                textSize = 14F
                typeface = Typeface.createFromAsset(context.assets, "fonts/blacksans-regular.ttf")
                textColor = Color.WHITE
                textAlignment = View.TEXT_ALIGNMENT_CENTER

                gravity = Gravity.CENTER

                // Keeps the current left, top and right padding and sets only a 16 dp bottom
                // padding.
                setPadding(paddingLeft, paddingTop, paddingRight, dip(16))

            }.lparams {
                width = matchParent
                height = wrapContent
            }
        }

        return FeaturedFavouritesViewHolder(itemUi)
    }

    @Subscribe
    fun onEvent(event: PageVisibleEvent) {}

    @Subscribe
    fun onEvent(event: PagePresenterEvent) {

        // Events from other presenters return early, so the adapter stays registered.
        if (!item.belongsTo(event.presenter)) return

        OnDemandApp.instance.eventBus.unregister(this)
    }
}
