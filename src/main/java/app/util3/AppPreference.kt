package app.util3

import android.content.Context
import nz.co.obretor.ondemand.common.Preference

class AppPreference(context: Context) : Preference(context) {

    /**
     * The empty companion lets extensions be declared on AppPreference.Companion.
     */
    companion object
}
