package app.util3

import android.content.Context
import nz.co.obretor.ondemand.common.Preference

class AppPreference(context: Context) : Preference(context) {

    /**
     * The empty companion lets extensions be declared on AppPreference.Companion.
     */
    /** The first tile shown of each scrolled row, by the row's title, kept while the app runs. */
    val scrollPositions: MutableMap<String, Int> = HashMap()

    companion object
}
