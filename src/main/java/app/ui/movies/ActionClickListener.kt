/*
 * Turns a no-argument lambda into a click handler; every value of kind, including any outside 0 to
 * 7, makes the same call to action and discards its result.
 */
package app.ui.movies

import android.view.View

class ActionClickListener(
    private val action: () -> Any?,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> action.invoke()
            1 -> action.invoke()
            2 -> action.invoke()
            3 -> action.invoke()
            4 -> action.invoke()
            5 -> action.invoke()
            6 -> action.invoke()
            7 -> action.invoke()
            else -> action.invoke()
        }
    }
}
