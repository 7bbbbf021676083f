/*
 * Turns a slot's modules into rows, each with a title bar and a nested RecyclerView whose layout
 * and adapter depend on the module's type. The adapter builds one ModulePresenter from the slot
 * and parent presenter. Count, lookup and binding all read slot.modules through that presenter,
 * and every view holder receives the same instance. An empty FeaturedFavourites becomes a
 * one-column grid, and a ContentGrid becomes a vertical list with its title hidden. Every other
 * module becomes a horizontal snapping belt, whose scroll position VeltaRioScrollListener saves to
 * app preferences and this adapter restores.
 */
package ui.modules

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.presenter.AnalyticsParams
import app.presenter.PageSlotsHolder
import app.ui.contentgrid.ModuleItem
import app.ui.favourites.FeaturedFavouritesAdapter
import app.ui.links.ContentLinkBinder
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import decoration.SpacingItemDecoration
import com.github.chuross.recyclerviewadapters.ItemAdapter
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ContentGrid
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.views.adapters.veltario.VeltaRioModuleAdapter

class ModuleListAdapter(context: Context, slot: Slot, parentPresenter: PageSlotsHolder, ) :
  ItemAdapter<Module, ModuleViewHolder>(context) {

  val modulePresenter: ModulePresenter

  init {
    modulePresenter = ModulePresenter(slot, parentPresenter)
  }

  override fun getAdapterId(): Int {
    return 6
  }

  /**
   * Every row reports the same view type, so all rows share the module_list layout and any holder
   * can be rebound to any module.
   */
  override fun getItemViewType(position: Int): Int {
    return 2
  }

  override fun getItemCount(): Int {
    // The count is read from slot.modules on each call, so it follows that list rather than a
    // snapshot.
    return modulePresenter.slot.modules.size
  }

  override fun get(position: Int): Module {
    return modulePresenter.slot.modules[position]
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleViewHolder {
    val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.module_list, parent, false)
    return ModuleViewHolder(itemView, modulePresenter)
  }

  override fun onBindViewHolder(holder: ModuleViewHolder, position: Int) {
    val vh = holder
    val module = modulePresenter.slot.modules[position]

    vh.titleView?.text = module.title

    ContentLinkBinder.bind(module.getContentLink(), vh.titleView, vh.titleIcon, vh.itemView.context)

    // Holders are recycled, so listeners from an earlier binding are cleared and the title bar is
    // reset to visible. Otherwise a ContentGrid's GONE title would carry over to the next module
    // bound here.
    vh.recyclerView?.setHasFixedSize(true)
    vh.recyclerView?.clearOnScrollListeners()
    vh.titleLayout?.visibility = View.VISIBLE

    val presenter = vh.presenter
    // A FeaturedFavourites that has items does not match this branch and is shown as a horizontal
    // belt below.
    if(module is FeaturedFavourites && module.items.isEmpty()) {
      vh.recyclerView?.layoutManager = GridLayoutManager(vh.itemView.context, 1)
      vh.recyclerView?.adapter = FeaturedFavouritesAdapter(vh.itemView.context, module, AnalyticsParams(module, presenter))
    } else if(module is ContentGrid) {
      vh.titleLayout?.visibility = View.GONE
      vh.recyclerView?.layoutManager = LinearLayoutManager(vh.itemView.context, RecyclerView.VERTICAL, false)
      vh.recyclerView?.adapter = ModuleItem.createAdapter(vh.itemView.context, module, vh.presenter)
    } else {
      vh.recyclerView?.layoutManager = LinearLayoutManager(vh.itemView.context, RecyclerView.HORIZONTAL, false)
      // A recycled holder keeps its decorations, so spacing is added only while the list has none,
      // to avoid stacking gaps on rebinding.
      if(vh.recyclerView?.itemDecorationCount ?: 0 == 0) {
        vh.recyclerView?.addItemDecoration(
          SpacingItemDecoration(vh.itemView.context, R.dimen.padding_less)
        )
      }

      vh.recyclerView?.adapter = VeltaRioModuleAdapter(vh.itemView.context, module, AnalyticsParams(module, presenter))
      GravitySnapHelper(Gravity.START).attachToRecyclerView(vh.recyclerView)

      // The scroll listener is added after the earlier clearOnScrollListeners call, so each
      // binding leaves exactly one belt listener.
      vh.recyclerView?.addOnScrollListener(VeltaRioScrollListener())

      // Restore the belt's last saved scroll position
      module.title?.let {
        // Positions are keyed by module title, so an untitled module is never restored. A saved
        // position is used only if it is still in range: for example, a saved 5 is applied with 6
        // items but skipped with 5.
        val pref = OnDemandApp.instance.preferences
        pref.scrollPositions[it]?.let {
          if (module.items.size > it) {
            vh.recyclerView?.scrollToPosition(it)
          }
        }
      }
    }
  }
}
