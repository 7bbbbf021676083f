/*
 * A RecyclerView that sums its own scroll offsets in onScrolled and can be moved horizontally in
 * code without its scroll listener hearing the move; focus search out of it is disabled.
 */
package com.bravedex.epggridmodule.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SyncRecyclerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

  /**
   * Pixel offsets summed from every onScrolled delta since construction. They are never reset.
   */
  var horizontalPosition = 0
    private set

  var verticalPosition = 0
    private set

  var scrollListener: OnScrollListener? = null
    set(value) {
      field = value
      if (value != null) {
        addOnScrollListener(value)
      }
    }

  /**
   * Clears every scroll listener, scrolls, then re-adds only scrollListener, so this move still
   * reaches onScrolled and the offsets but no listener.
   */
  fun scrollHorizontalByOffset(offset: Int) {
    clearOnScrollListeners()
    scrollBy(offset, 0)
    scrollListener?.let { addOnScrollListener(it) }
  }

  fun scrollToHorizontalPosition(position: Int) {
    // Example: at 120 px, a target of 300 scrolls by 180.
    scrollHorizontalByOffset(position - horizontalPosition)
  }

  override fun onScrolled(dx: Int, dy: Int) {
    super.onScrolled(dx, dy)
    horizontalPosition += dx
    verticalPosition += dy
  }

  override fun focusSearch(direction: Int): View? {
    return null
  }
}
