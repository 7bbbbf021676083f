package nz.co.obretor.ondemand.ui.home

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity

/**
 * A screen with the app's toolbar (R.id.home_activity_toolbar in its layout) showing its title and
 * menu. Subclasses set their layout before calling super.onCreate.
 */
abstract class BaseActivityWithMenu : BaseActivity() {

    /** Whether the toolbar's menu items respond; a screen turns it off while it is shown. */
    var menuEnabled: Boolean = true
        set(value) {
            field = value
            toolbar()?.menu?.setGroupEnabled(0, value)
        }

    abstract fun getTitleText(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar()?.title = getTitleText()
    }

    /** Shows or hides the toolbar's menu items. */
    fun setMenuVisible(visible: Boolean) {
        toolbar()?.menu?.setGroupVisible(0, visible)
    }

    private fun toolbar(): Toolbar? = findViewById<View>(R.id.home_activity_toolbar) as? Toolbar
}
