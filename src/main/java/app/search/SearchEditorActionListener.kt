/*
 * When the keyboard's search action fires, clears focus from the search bar input and hides the
 * keyboard; other actions change nothing.
 */
package app.search

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.welveza.core4.extensions.hideKeyboard
import nz.co.obretor.ondemand.ui.search.SearchViewBehaviourImpl

class SearchEditorActionListener(val widget: SearchViewBehaviourImpl.SearchBarWidget) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            widget.searchInput.apply {
                clearFocus()
                hideKeyboard()
            }
        }
        // Returning false leaves the event unconsumed, so default editor handling still runs.
        return false
    }
}
