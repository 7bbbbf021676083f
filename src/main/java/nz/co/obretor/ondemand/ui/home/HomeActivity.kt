package nz.co.obretor.ondemand.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import app.home.HomeNavigationListener
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.profiles.ProfilesActivity

/**
 * The signed-in user's home: the bottom navigation's tabs (Home, Live TV, Categories or, for a
 * child's profile, the kids' tab, My List, More), each a Conductor controller tagged with its
 * menu item's id on the router's backstack.
 */
class HomeActivity : BaseHomeActivity() {

    var bottomNavigationView: BottomNavigationView? = null
    var bottomOverlay: View? = null
    var selectHomeFromBack = false
    private val navigationListener = HomeNavigationListener(this)

    val navigationBar: NavigationBarView?
        get() = bottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_home)
        super.onCreate(savedInstanceState)
        bottomOverlay = findViewById(R.id.home_bottom_overlay)
        val navigation = findViewById<BottomNavigationView>(R.id.home_bottom_navigation)
        bottomNavigationView = navigation
        navigation.visibility = View.VISIBLE
        // The kids' tab takes the place of Categories on a child's profile.
        if (OnDemandApp.instance.session().getCurrentConsumerProfile()?.isChildProfile() == true) {
            val order = navigation.menu.findItem(R.id.bottom_navigation_categories).order
            navigation.menu.removeItem(R.id.bottom_navigation_categories)
            navigation.menu.add(Menu.NONE, R.id.bottom_navigation_heihei, order, R.string.bottom_navigation_heihei)
                .setIcon(R.drawable.ic_bottom_navigation_heihei)
        }
        navigation.setOnItemSelectedListener(navigationListener)
        navigation.setOnItemReselectedListener(navigationListener)

        val router = Conductor.attachRouter(this, findViewById<ViewGroup>(R.id.home_activity_container), savedInstanceState)
        this.router = router
        if (!router.hasRootController()) {
            navigationListener.onNavigationItemSelected(navigation.menu.findItem(R.id.bottom_navigation_home))
        }
        onBackstackChanged()

        if (savedInstanceState == null && intent.getBooleanExtra(EXTRA_SHOW_PROFILES, false)) {
            startActivity(Intent(this, ProfilesActivity::class.java))
        }
    }

    /**
     * Keeps the bottom navigation on the tab of the top root transaction, and the toolbar's up
     * arrow on screens pushed above a tab.
     */
    fun onBackstackChanged() {
        val top = router?.backstack?.lastOrNull()
        if (isRootTransaction(top)) {
            bottomNavigationView?.menu?.findItem(top!!.tag()!!.toInt())?.isChecked = true
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(top != null && !isRootTransaction(top))
    }

    /**
     * Back from a pushed screen pops it; back on another tab goes to Home; back on Home leaves.
     */
    override fun onBackPressed() {
        val router = router
        val top = router?.backstack?.lastOrNull()
        when {
            router == null || top == null -> super.onBackPressed()
            !isRootTransaction(top) -> {
                router.handleBack()
                onBackstackChanged()
            }
            top.tag() != R.id.bottom_navigation_home.toString() -> goHome()
            else -> finish()
        }
    }

    override fun handleClick() {
        goHome()
    }

    /**
     * Shows the Home tab with the backstack cut back to it.
     */
    fun goHome() {
        val navigation = bottomNavigationView ?: return
        selectHomeFromBack = true
        if (navigation.selectedItemId == R.id.bottom_navigation_home) {
            navigationListener.onNavigationItemSelected(navigation.menu.findItem(R.id.bottom_navigation_home))
        } else {
            navigation.selectedItemId = R.id.bottom_navigation_home
        }
        onBackstackChanged()
    }

    fun hideHeader() {
        findViewById<View>(R.id.home_activity_toolbar)?.visibility = View.GONE
    }

    fun showHeader() {
        findViewById<View>(R.id.home_activity_toolbar)?.visibility = View.VISIBLE
    }

    companion object {
        const val EXTRA_AUTO_PLAY = "extra_auto_play"
        const val EXTRA_NEW_LOGIN = "extra_new_login"
        const val EXTRA_SHOW_PROFILES = "extra_show_profiles"

        private val TAB_IDS = setOf(
            R.id.bottom_navigation_home, R.id.bottom_navigation_live_tv, R.id.bottom_navigation_categories,
            R.id.bottom_navigation_heihei, R.id.bottom_navigation_favourites, R.id.bottom_navigation_more
        ).map { it.toString() }

        /**
         * Whether the transaction is a tab's own (tagged with its bottom navigation item's id).
         */
        fun isRootTransaction(transaction: RouterTransaction?): Boolean = transaction?.tag() in TAB_IDS

        fun newIntent(context: Context, autoPlay: Boolean, isNewLogin: Boolean): Intent {
            return Intent(context, HomeActivity::class.java)
                .putExtra(EXTRA_AUTO_PLAY, autoPlay)
                .putExtra(EXTRA_NEW_LOGIN, isNewLogin)
        }

        /**
         * Home as a new task, showing the profile chooser first when [showProfiles] is set.
         */
        fun createIntent(context: Context, showProfiles: Boolean, isNewLogin: Boolean): Intent {
            return Intent(context, HomeActivity::class.java)
                .putExtra(EXTRA_SHOW_PROFILES, showProfiles)
                .putExtra(EXTRA_NEW_LOGIN, isNewLogin)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }
}
