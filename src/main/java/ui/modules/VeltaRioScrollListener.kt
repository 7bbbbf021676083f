/*
 * Saves a belt's scroll position when scrolling stops, into the preferences' scrollPositions map
 * keyed by module title, which ModuleListAdapter reads back on binding. It acts only when the
 * adapter is a VeltaRioModuleAdapter, the layout manager is a LinearLayoutManager and the title is
 * non-empty.
 */
package ui.modules

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import text.StringUtils
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.ui.views.adapters.veltario.VeltaRioModuleAdapter

class VeltaRioScrollListener: RecyclerView.OnScrollListener() {

  override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
    super.onScrollStateChanged(recyclerView, newState)
    // Handling only the idle state writes once when the list settles, not on every scroll step.
    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
      val recyclerAdapter = recyclerView.adapter

      val veltaRioAdapter = if(recyclerAdapter is VeltaRioModuleAdapter) {
        recyclerAdapter
      } else {
        null
      }

      veltaRioAdapter?.let { adapter ->
        val linearLayoutManager = if(recyclerView.layoutManager is LinearLayoutManager) {
          recyclerView.layoutManager as LinearLayoutManager
        } else {
          null
        }

        linearLayoutManager?.let { layoutManager ->
          val visiblePosition = layoutManager.findFirstVisibleItemPosition()
          adapter.module.title?.let { title ->
            val pref = OnDemandApp.instance.preferences
            if (!StringUtils.isEmpty(title)) {
              // Remember the belt's scroll position, or forget it when back at the start
              val positions = pref.scrollPositions
              // findFirstVisibleItemPosition gives 0 at the start and NO_POSITION (-1) for an
              // empty list. Both remove the entry, while a position such as 3 is stored.
              if (visiblePosition > 0) {
                positions[title] = visiblePosition
              } else {
                positions.remove(title)
              }
            }
          }
        }
      }
    }
  }
}
