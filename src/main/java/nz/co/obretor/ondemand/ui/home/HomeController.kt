package nz.co.obretor.ondemand.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.AdBannerLoader
import app.home.AdBannerHolder
import app.home.AppBarOffsetListener
import app.home.BeltScrollPositionListener
import app.home.HomeClickListener
import app.home.HomeScrollListener
import app.home.HomeTabListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.welveza.core4.conductor.mvvm.lifecycle.LifecycleController
import kotlin.jvm.internal.Ref
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.Advertising
import nz.co.obretor.ondemand.common.model.MenuLink
import nz.co.obretor.ondemand.model.Belt
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot
import nz.co.obretor.ondemand.support.widget.adapters.BeltAdapter

/**
 * The home tab: one top tab for each link of the content service's menu, and the selected tab's
 * page as belts (a title and a row of tiles for each module).
 */
open class HomeController @JvmOverloads constructor(args: Bundle = Bundle()) : LifecycleController(args) {

    var viewModel: HomeViewModel? = null
    var tabLayout: TabLayout? = null
    var scrollView: NestedScrollView? = null
    var appBarLayout: AppBarLayout? = null
    var beltContainer: LinearLayout? = null
    var newsOverlayView: View? = null
    var newsOverlayScrim: View? = null
    var adBanner: AdBannerHolder? = null
    var adBannerLoader: AdBannerLoader? = null
    /** The page's hero: its cover image and the container around it (tablet layouts only). */
    var heroImageView: ImageView? = null
    var heroContainer: View? = null
    /** The featured content's view, shown in place of the hero (tablet layouts only). */
    var featureView: View? = null
    /** The adapter of the page's first belt. */
    var beltAdapter: BeltAdapter? = null
    /** The news overlay that the home screens share. */
    val sharedNewsController = NewsOverlay()
    private var errorView: View? = null

    open fun getLayoutResId(): Int = R.layout.controller_home_phone

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val root = inflater.inflate(getLayoutResId(), container, false)
        tabLayout = root.findViewById(R.id.home_tab_layout)
        scrollView = root.findViewById(R.id.home_scroll_view)
        appBarLayout = root.findViewById(R.id.home_app_bar)
        beltContainer = root.findViewById(R.id.home_belt_container)
        errorView = root.findViewById(R.id.home_error_view)
        heroImageView = root.findViewById(R.id.home_hero_image)
        heroContainer = root.findViewById(R.id.home_hero_container)
        featureView = root.findViewById(R.id.home_feature_view)
        root.findViewById<View>(R.id.home_error_retry)?.setOnClickListener(HomeClickListener(this, 1))

        val model = viewModel ?: viewModelProvider().get(HomeViewModel::class.java).also { viewModel = it }
        model.appBarScrolling = appBarLayout != null
        if (model.usesAppBarScrolling()) {
            appBarLayout?.addOnOffsetChangedListener(AppBarOffsetListener(this, Ref.BooleanRef()))
        } else {
            scrollView?.viewTreeObserver?.addOnScrollChangedListener(HomeScrollListener(this))
        }
        model.menuLinks.observe(this) { showTabs(it) }
        model.page.observe(this) { loadHeroImage(it.heroSlot) }
        model.belts.observe(this) { showBelts(it) }
        model.error.observe(this) { errorView?.visibility = if (it != null) View.VISIBLE else View.GONE }
        if (model.menuLinks.value == null) {
            model.load()
        }
        return root
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        tabLayout = null
        scrollView = null
        appBarLayout = null
        beltContainer = null
        errorView = null
        heroImageView = null
        heroContainer = null
        featureView = null
        beltAdapter = null
    }

    private fun showTabs(links: List<MenuLink>) {
        val tabs = tabLayout ?: return
        tabs.clearOnTabSelectedListeners()
        tabs.removeAllTabs()
        links.forEach { tabs.addTab(tabs.newTab().setText(it.label), false) }
        tabs.getTabAt(viewModel?.selectedTab ?: 0)?.select()
        tabs.addOnTabSelectedListener(HomeTabListener(this))
    }

    private fun showBelts(belts: List<Belt>) {
        val container = beltContainer ?: return
        val inflater = LayoutInflater.from(container.context)
        container.removeAllViews()
        beltAdapter = null
        for (belt in belts) {
            val row = inflater.inflate(R.layout.view_belt, container, false)
            row.findViewById<TextView>(R.id.belt_title).text = belt.title
            row.findViewById<RecyclerView>(R.id.belt_recycler).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = BeltAdapter(context, belt).also { if (beltAdapter == null) beltAdapter = it }
                // Back where the belt was left, the last time it was scrolled.
                belt.title?.let { OnDemandApp.instance.preference().beltPositions[it] }?.let { scrollToPosition(it) }
                addOnScrollListener(BeltScrollPositionListener())
            }
            container.addView(row)
        }
        refreshMargins()
    }

    /**
     * Shows the cover of the page's hero [slot]; the phone layouts have no hero.
     */
    open fun loadHeroImage(slot: Slot?) {}

    /**
     * Lays the belts out again beside the hero, the feature view and the news overlay.
     */
    open fun refreshMargins() {}

    /**
     * The news overlay ([newsOverlayView]): collapsed while it is not shown.
     */
    inner class NewsOverlay {
        val isCollapsed: Boolean
            get() = newsOverlayView?.visibility != View.VISIBLE
    }

    /**
     * Scrolls the page back to its top and shows the app bar again; [reason] says who asked
     * (1 bottom navigation reselect, 2 tab selected, 3 tab reselected).
     */
    open fun resetScroll(smooth: Boolean, reason: Int) {
        if (smooth) scrollView?.smoothScrollTo(0, 0) else scrollView?.scrollTo(0, 0)
        appBarLayout?.setExpanded(true, smooth)
        viewModel?.lastScrollY = 0
    }

    /**
     * Called as the page scrolls: its scroll position and the visible height of the app bar
     * (-1 when the app bar does not scroll).
     */
    open fun onScrollOffsetChanged(scrollY: Int, appBarVisibleHeight: Int) {}

    /**
     * Loads the menu and the page again; [reason] is 2 from the error view's retry button and 1
     * otherwise.
     */
    open fun reloadContent(reason: Int) {
        viewModel?.reload()
    }

    open fun createAdProvider(advertising: Advertising?): AdBannerLoader? = null

    open fun loadAd(b: Advertising?) {}

    open fun loadAds(advertising: Advertising?) {}

    open fun onAdsCleared() {}
}
