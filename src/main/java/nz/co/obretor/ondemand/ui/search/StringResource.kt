package nz.co.obretor.ondemand.ui.search

import androidx.annotation.StringRes
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R

/**
 * Texts of the search screen, read from the app's resources.
 */
enum class StringResource(@StringRes private val resId: Int) {
    Popular(R.string.search_popular);

    val string: String
        get() = OnDemandApp.instance.getString(resId)
}
