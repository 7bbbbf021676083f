/*
 * Hides the search keyboard when the user drags upward on the results list. The last touch-down y
 * is kept in a shared float holder, where -1 means no gesture is active.
 */
package app.search

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welveza.core4.extensions.hideKeyboard
import kotlin.jvm.internal.Ref
import nz.co.obretor.ondemand.ui.search.SearchViewBehaviourImpl

class SearchScrollTouchListener(val oldY : Ref.FloatRef, val behaviour: SearchViewBehaviourImpl, val scrollView: RecyclerView) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                oldY.element = event.y
            }
            MotionEvent.ACTION_UP -> {
                oldY.element = -1f
            }
            MotionEvent.ACTION_MOVE -> {
                if (oldY.element == -1f) {
                    oldY.element = event.y
                }
                // oldY is not updated during a move, so the distance is measured from the
                // touch-down point: 300 down to 298.5 triggers, 300 to 299.5 does not.
                if ((oldY.element - event.y) > 1) {
                    behaviour.queryWidget.searchInput.clearFocus()
                    scrollView.hideKeyboard()
                }
            }
        }
        // Returning false lets the list still receive and scroll with the touch.
        return false
    }


}
