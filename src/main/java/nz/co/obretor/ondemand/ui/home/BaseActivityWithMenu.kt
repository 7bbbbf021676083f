/*
 * Installs the toolbar as the action bar and inflates the home menu. Two flags show or hide and
 * enable or disable every menu item together, and each change rebuilds the menu through
 * invalidateOptionsMenu. The cast state watcher is registered only from onResume to onPause, and
 * only when the app reports Chromecast services as available. onPause also drops any pending cast
 * overlay action from the main-thread handler.
 */
package nz.co.obretor.ondemand.ui.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import androidx.appcompat.widget.Toolbar
import app.home.CastStateWatcher
import app.home.UiActionRunnable
import com.google.android.gms.cast.framework.CastContext
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.video.chromecast.CastIntroductionDialog

/**
 * A screen with the app's toolbar (R.id.home_activity_toolbar, titled by [getTitleText]) and its
 * menu (the Cast button). While a Cast device is around, the Cast introduction overlay is offered
 * once. Subclasses set their content view before calling onCreate.
 */
abstract class BaseActivityWithMenu : BaseActivity() {

    var castIntroductionDialog: CastIntroductionDialog? = null
    val handler = Handler(Looper.getMainLooper())
    /**
     * onPause removes any pending post of this from handler, so it does not run while the screen
     * is paused.
     */
    val castOverlayRunnable = UiActionRunnable(this, 1)
    private val castStateWatcher = CastStateWatcher(this)
    /**
     * Unlike menuEnabled, this hides the items; onPrepareOptionsMenu applies both flags.
     */
    private var menuVisible = true

    /**
     * Whether the menu's items can be used; they stay shown.
     */
    var menuEnabled = true
        set(value) {
            field = value
            invalidateOptionsMenu()
        }

    open fun getTitleText(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup gives null when the content view has no such toolbar, and then no action bar
        // is installed and no title is set.
        findViewById<Toolbar>(R.id.home_activity_toolbar)?.let { toolbar ->
            setSupportActionBar(toolbar)
            supportActionBar?.title = getTitleText()
        }
    }

    fun setMenuVisible(visible: Boolean) {
        menuVisible = visible
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        initialiseCastMenuItem(menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        for (i in 0 until menu.size()) {
            // Every item of menu_home gets the same visibility and enabled state.
            menu.getItem(i).isVisible = menuVisible
            menu.getItem(i).isEnabled = menuEnabled
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        if (OnDemandApp.instance.chromecastMediator.chromecastServicesAvailable) {
            CastContext.getSharedInstance(this).addCastStateListener(castStateWatcher)
        }
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(castOverlayRunnable)
        // This is the same check as in onResume, so the listener is removed only when it was
        // added.
        if (OnDemandApp.instance.chromecastMediator.chromecastServicesAvailable) {
            CastContext.getSharedInstance(this).removeCastStateListener(castStateWatcher)
        }
    }
}
