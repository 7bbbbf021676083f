/*
 * Shows one content page as a vertical RecyclerView. Each slot of the loaded page becomes one or
 * more child adapters inside a single composite adapter. createContentView must run first: it
 * builds the presenter from the arguments, creates the collection state and composite adapter, and
 * starts the PageLoader view model, whose observers later drive populateSlot, clear and the other
 * view calls. Lifecycle callbacks, event-bus events and refresh share the shouldReload flag, which
 * marks that the page must be reloaded once it is the top controller again. Section state is saved
 * both to the view state and to an in-memory bundle that show() reads back.
 */
package app.page

import events.PageRefreshEvent
import events.PageVisibleEvent
import android.app.Activity
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.loading.LoadingIndicatorController
import app.modules.ModuleViewItem
import app.pages.PageLoader
import app.presenter.AnalyticsTracker
import app.presenter.PageSlotsHolder
import app.sections.SectionListAdapter
import app.util2.getTopController
import appversion.PagePresenterEvent
import appversion.TabScrollEvent
import com.welveza.core4.extensions.getDrawableCompat
import com.welveza.core4.extensions.getStatusBarHeightLegacy
import com.github.chuross.recyclerviewadapters.CompositeRecyclerAdapter
import com.github.chuross.recyclerviewadapters.LocalAdapter
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import text.StringUtils
import org.greenrobot.eventbus.Subscribe
import java.util.Date
import state.CollectionState
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.play.model.page.layout.CategoryLayout
import nz.co.obretor.ondemand.play.model.page.layout.ShowLayout
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.FeaturedContent
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.PrinoTraList
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.main.MainPlayActivity
import nz.co.obretor.ondemand.play.ui.page.PageFragment
import nz.co.obretor.ondemand.play.ui.page.TabletLayoutObserver
import nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid.ModuleContentGridAdapter
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.home.HomeActivity
import app.ui.categoryhero.CategoryHeroAdapter
import screen.WindowUtil
import ui.modules.ModuleListAdapter
import com.welveza.core4.extensions.toPx

class PageController(
    args: Bundle
) : LoadingIndicatorController(args), PageView {

    /**
     * Built from the arguments only when still null, so the same PageFragment outlives later view
     * recreations of this controller.
     */
    var presenter: PageFragment? = null
        private set

    private var recyclerView: RecyclerView? = null
    private var adapter: CompositeRecyclerAdapter? = null
    private var collectionState: CollectionState? = null
    private var backgroundImage: AppCompatImageView? = null
    /**
     * Set on pause, by a visible-page event the controller can't act on yet, or from saved
     * instance state. Cleared by refresh and refreshIfCurrent.
     */
    private var shouldReload: Boolean = false
    /**
     * Becomes true once the recycler's scrollY exceeds scrollThreshold; TabScrollEvent is ignored
     * while it is true.
     */
    private var pastScrollThreshold = false

    /**
     * Signed sum of dy since the header was last hidden or shown, so scrolling down and then up
     * cancels out.
     */
    private var scrollOffset = 0
    /**
     * Pixels; replaced by the padding_sext dimension in createContentView whenever resources are
     * available.
     */
    private var scrollThreshold = 120

    /**
     * Turns one slot into child adapters and appends them to the composite adapter. It returns
     * silently before createContentView has set collectionState, or when the holder has no layout
     * or there is no activity. Show layouts map every module. Other layouts choose a path from the
     * first module's type or the module count.
     */
    override fun populateSlot(
        slot: Slot,
        slotsHolder: PageSlotsHolder,
        firstOfGroup: Boolean
    ) {
        val hostActivity = activity
        val pageLayout = slotsHolder.layout
        val currentState = collectionState

        if (pageLayout == null || hostActivity == null || currentState == null) {
            return
        }
        val slotAnalyticsTracker = AnalyticsTracker(slot, slotsHolder)
        // Runs before any adapter is built; the branch for more than two modules calls it a second
        // time.
        CollectionState.Slots.prepare(slot)

        val items = ArrayList<LocalAdapter<*>?>()

        if (pageLayout is ShowLayout) {
            for (module in slot.modules) {
                if (module is FeaturedContent) {
                    items.add(ModuleViewItem(hostActivity, module, slotAnalyticsTracker))
                } else {
                    val adapter = currentState.createAdapter(hostActivity, module, slotAnalyticsTracker, pageLayout)
                    if (adapter != null) {
                        items.add(adapter)
                    }
                }
            }
        } else {
            // Only the first module is checked. For example, [pageHeader, A, B, C] takes the
            // header path even though it has more than two modules.
            if (slot.modules.firstOrNull()?.type == "prinoTraNavigator") {
                // nothing to do here
            } else if (slot.modules.firstOrNull()?.type == "pageHeader") {
                // The hero adapter takes the whole slot; the loop below adds only the non-header
                // modules with a tile layout other than fullWidthNonScrollable.
                items.add(CategoryHeroAdapter(hostActivity, slot, slotsHolder))
                for (module in slot.modules) {
                    if (
                        module.type != null
                        && module.type != "pageHeader"
                        && module.tileLayout != null
                        && module.tileLayout != "fullWidthNonScrollable"
                    ) {
                        CollectionState.prepareModule(module)
                        val adapter = currentState.createAdapter(hostActivity, module, slotAnalyticsTracker, null)
                        if (adapter != null) {
                            items.add(adapter)
                        }
                    }
                }
            } else if (slot.modules.size > 2) {
                CollectionState.Slots.prepare(slot)
                val adapter = ModuleListAdapter(hostActivity, slot, slotsHolder)
                items.add(adapter)
            } else {
                for (module in slot.modules) {
                    // Empty modules are skipped unless they are a PrinoTraList or a
                    // FeaturedFavourites that asks to display its no-favourites message.
                    if (
                        module is PrinoTraList
                        || module.items.isNotEmpty()
                        || (module is FeaturedFavourites && module.displayNoFavouritesMessage)
                    ) {
                        var adapter: LocalAdapter<*>? = null
                        if (module.items.isNotEmpty()) {
                            val categoryLayout = slot.parent as? CategoryLayout
                            if (categoryLayout != null) {
                                val categoryHref = categoryLayout.categoryHref
                                // Only modules with items on the category whose href equals
                                // "my-list" get the grid adapter, which receives !firstOfGroup.
                                // Every other case prepares the module and asks the collection
                                // state.
                                if (categoryHref != null && StringUtils.isEqual(categoryHref, "my-list")) {
                                    adapter = ModuleContentGridAdapter(hostActivity, module, slotAnalyticsTracker, !firstOfGroup)
                                } else {
                                    CollectionState.prepareModule(module)
                                    adapter = currentState.createAdapter(hostActivity, module, slotAnalyticsTracker, null)
                                }
                            } else {
                                CollectionState.prepareModule(module)
                                adapter = currentState.createAdapter(hostActivity, module, slotAnalyticsTracker, null)
                            }
                        } else {
                            CollectionState.prepareModule(module)
                            adapter = currentState.createAdapter(hostActivity, module, slotAnalyticsTracker, null)
                        }

                        if (adapter != null) {
                            items.add(adapter)
                        }
                    }
                }
            }
        }
        // Appends without clearing, so each call adds to what earlier slots produced; clear() is
        // what empties the list.
        adapter?.addAll(items.filterNotNull())
    }

    /**
     * Lives only as long as this controller instance. onSaveInstanceState writes it and show()
     * restores collection state from it.
     */
    private val sessionState = Bundle()

    /**
     * Removes every child adapter and redraws the list as empty, ready for populateSlot to rebuild
     * it.
     */
    override fun clear() {
        val adapter = adapter
        if (adapter != null) {
            adapter.clear()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A null or empty URL hides the image. Otherwise the image is shown and loaded without a
     * placeholder, and it is hidden again if the load fails.
     */
    override fun loadBackground(background: String?) {
        if (StringUtils.isEmpty(background)) {
            backgroundImage?.visibility = View.GONE
            return
        }
        val bgImage = backgroundImage

        if (bgImage != null) {
            bgImage.visibility = View.VISIBLE
            Picasso.get()
                .load(background)
                .noPlaceholder()
                .into(bgImage, object : Callback {
                    override fun onSuccess() {
                    }

                    override fun onError(e: Exception?) {
                        bgImage.visibility = View.GONE
                    }
                })
        }
    }

    /**
     * This and the loading-screen methods below delegate to BaseActivity and do nothing when the
     * host is some other activity.
     */
    override fun showOverlay() {
        (activity as? BaseActivity)?.showOpaqueOverlay()
    }

    override fun hideOverlay() {
        (activity as? BaseActivity)?.hideOpaqueOverlay()
    }


    override fun showLoadingScreen() {
        (activity as? BaseActivity)?.showLoadingScreen()
    }

    override fun finishActivity() {
        activity?.finish()
    }

    override fun dismissLoadingScreen() {
        (activity as? BaseActivity)?.dismissLoadingScreen()
    }

    /**
     * The content cache is cleared on every call, even when the reload itself is skipped. Under
     * the page's lock, a refresh within 1000 ms of the last one is dropped: last 10000, now 10600
     * gives 600, so nothing reloads. A lastRefreshTime of 0 always proceeds. The result is reset
     * to null before loadPage so observers see the new load. shouldReload is cleared in every
     * case.
     */
    override fun refresh() {
        ServiceProvider2.getContentServiceBroker().clearCache()
        val page = presenter

        if (page != null) {
            val provider = viewModelProvider()
            synchronized(page) {
                val now = Date().time
                val lastRefreshTime = page.lastRefreshTime

                if (lastRefreshTime > 0 && now - lastRefreshTime < 1000) {
                    return@synchronized
                }

                page.lastRefreshTime = now
                page.needsRefresh = false

                page.path?.let { path ->
                    val viewModel = provider.get(PageLoader::class.java)
                    viewModel.result.value = null
                    viewModel.loadPage(path)
                }
            }
        }
        shouldReload = false
    }

    /**
     * Inflates the layout, builds the presenter from the arguments once, creates fresh collection
     * state and a fresh composite adapter, sets up scrolling behaviour and starts loading the
     * page.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_page, container, false)
        backgroundImage = view.findViewById(R.id.page_background)
        recyclerView = view.findViewById(R.id.page_recycler_view)
        resources?.let {
            scrollThreshold = it.getDimensionPixelSize(R.dimen.padding_sext)
        }

        var deepLinkSeason: String? = null
        if (presenter == null) {
            val extras = args
            var season: String? = null
            var episode: String? = null
            // Season and episode are read only when the deep_link key is present. A season key
            // holding an empty string still passes "" to PageFragment but does not set
            // deepLinkSeason.
            if (extras.containsKey("deep_link")) {
                if (extras.containsKey("key.season")) {
                    season = extras.getString("key.season", "")
                    if (!StringUtils.isEmpty(season)) {
                        deepLinkSeason = season
                    }
                }
                if (extras.containsKey("key.episode")) {
                    episode = extras.getString("key.episode")
                }
            }

            presenter = PageFragment(
                    extras.getString("key.path"),
                    null,
                    episode,
                    season,
                    extras.getBoolean("key.autoplay", false)
            )
            val page = presenter?.page
            if (page?.layout is CategoryLayout) {
                // Saved scroll positions in preferences are cleared when a presenter for a
                // category page is first created.
                OnDemandApp.instance.preferences.scrollPositions.clear()
            }
        }


        // Recreated on every view creation, so adapters from an earlier view are dropped;
        // restoreState refills this state later.
        collectionState = CollectionState()
        deepLinkSeason?.let { collectionState?.selectedSeason = it }
        adapter = CompositeRecyclerAdapter()

        val recyclerView = recyclerView
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true)
            // Gets the presenter so it can add extra layout space on tablet show pages.
            val layoutManager = ExtraSpaceLayoutManager(activity, LinearLayoutManager.VERTICAL, false, presenter)
            recyclerView.layoutManager = layoutManager
            recyclerView.isVerticalScrollBarEnabled = true
            recyclerView.adapter = adapter
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val mActivity = activity
                    if (mActivity != null) {
                        // With the 60 dp threshold, downward steps of 20, 25 and 20 dp reach 65
                        // and hide the header, then the sum starts again from zero.
                        scrollOffset += dy
                        if (scrollOffset > 60.toPx(mActivity)) {
                            (activity as? HomeActivity)?.hideHeader()
                            scrollOffset = 0
                        } else if (scrollOffset < -60.toPx(mActivity)) {
                            (activity as? HomeActivity)?.showHeader()
                            scrollOffset = 0
                        }
                    }


                    // The threshold check and the fade below both read the recycler's scrollY back
                    // after this assignment.
                    val scrollY = recyclerView.scrollY + dy
                    recyclerView.scrollY = scrollY

                    pastScrollThreshold = recyclerView.scrollY > scrollThreshold

                    backgroundImage?.let {
                        if (it.visibility == View.VISIBLE) {
                            // The fade updates only while scrollY is under half the recycler
                            // height and there was vertical movement. Example: scrollY 300 with
                            // height 1000 gives 0.36, so the image alpha becomes 0.24.
                            if (dy != 0 && recyclerView.scrollY * 2 < recyclerView.height) {
                                if (recyclerView.height > 0) {
                                    var alpha =
                                        recyclerView.scrollY.toFloat() * 1.2f / recyclerView.height

                                    // Keeps the result of 0.6 minus alpha from going below zero.
                                    if (alpha > 0.6) {
                                        alpha = 0.6f
                                    }
                                    backgroundImage?.alpha = 0.6f - alpha
                                }
                            }
                        }
                    }
                }
            })
        }

        // Links the presenter to this view, then observes loading and result with this controller
        // as lifecycle owner. Loading is set to true before the load starts so the loading
        // observer fires first.
        presenter?.let {
            it.pageView = this
            val provider = viewModelProvider()
            synchronized(it) {
                if (it.path != null) {
                    provider.get(PageLoader::class.java).apply {
                        loading.observe(this@PageController, PageObserver(it, PageDefaults.defaultKind))
                        loading.value = true

                        result.observe(this@PageController, PageObserver(it, 1))
                        loadPage(it.path!!)
                    }
                }
            }
        }

        return view
    }

    /**
     * A paused controller is reloaded on resume, but only if it is still the top controller by
     * then.
     */
    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        shouldReload = true
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        if (shouldReload) {
            refreshIfCurrent()
        }
    }

    /**
     * Analytics are skipped only when both models are missing; otherwise both track calls run,
     * each with its own model. Event-bus registration here is paired with unregister in onDetach.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)

        presenter?.let {
            val analyticsModel = it.page
            if (analyticsModel?.analytics == null && analyticsModel?.analyticsV2 == null) {
                it.analyticsSkipped = true
            } else {
                Segment.instance.track(it.pageView?.context, analyticsModel?.analytics, false)
                Segment.instance.track(it.pageView?.context, analyticsModel?.analyticsV2, true)
            }
        }
        (activity as? HomeActivity)?.showHeader()
        OnDemandApp.instance.eventBus.register(this)
        if (shouldReload) {
            refreshIfCurrent()
        }
    }

    /**
     * Removes the presenter's pending timer runnables from its handler, ignoring any failure, and
     * unlinks the view so the presenter holds no destroyed view.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        presenter?.let {
            try {
                val timers = it.timers
                for (runnable in timers.values) {
                    it.handler.removeCallbacks(runnable)
                }
            } catch (ignored: Exception) {
            }
            it.pageView = null
        }
    }

    /**
     * Unregisters first, so this controller does not receive the event it posts for its own
     * presenter.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        OnDemandApp.instance.eventBus.unregister(this)
        presenter?.let {
            OnDemandApp.instance.eventBus.post(PagePresenterEvent(it))
        }
    }


    /**
     * Hidden events are ignored. A ready page that is the attached top controller refreshes after
     * 500 ms; otherwise shouldReload is set so attach or resume performs the refresh.
     */
    @Subscribe
    fun onEvent(event: PageVisibleEvent) {
        if (!event.visible) {
            return
        }

        val pageFragment = presenter
        if (pageFragment != null && pageFragment.isReady) {
            val topController = router?.let { getTopController(it) }
            if (topController == this && isAttached) {
                view?.postDelayed({ refresh() }, 500)
                return
            }
        }
        shouldReload = true
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Keeps a pending reload across recreation of the controller.
        shouldReload = savedInstanceState.getBoolean(KEY_SHOULD_RELOAD, false)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        restoreState(savedViewState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The section state goes to the view state (onSaveViewState), which onRestoreViewState reads,
        // and to sessionState, which show() restores from.
        outState.putBoolean(KEY_SHOULD_RELOAD, shouldReload)
        // Written before the superclass saves, so sessionState holds the current section state
        // whenever show() next reads it.
        saveState(sessionState)
        super.onSaveInstanceState(outState)
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        saveState(outState)
        super.onSaveViewState(view, outState)
    }

    /**
     * Synchronized on the controller. When the page is not ready or not on top, it posts
     * PageRefreshEvent and leaves shouldReload set, so a later attach or resume tries again.
     */
    @Synchronized
    fun refreshIfCurrent() {
        val pageFragment = presenter
        val topController = router?.let { getTopController(it) }
        if (pageFragment == null || !pageFragment.isReady || topController != this) {
            OnDemandApp.instance.eventBus.post(PageRefreshEvent())
            return
        }
        shouldReload = false
        view?.postDelayed({ refresh() }, 500)
    }

    /**
     * videoState is always overwritten, with null when the bundle lacks the key. The selected href
     * changes only when its key is present. Does nothing before collectionState exists, and any
     * exception is swallowed.
     */
    fun restoreState(savedViewState: Bundle) {
        try {
            collectionState?.videoState = savedViewState.getBundle("videoCollectionState")
            if (savedViewState.containsKey("selectedSectionHref")) {
                collectionState?.selectedSectionHref = savedViewState.getString("selectedSectionHref")
            }
        } catch (ignored: Exception) {
        }

    }

    /**
     * Writes the keys restoreState reads and also copies the video bundle straight into
     * collectionState. Null values leave their keys out of the bundle.
     */
    fun saveState(outState: Bundle) {
        try {
            adapter?.let {
                // The section list is the child with adapter id 7. Without one, no section state
                // is saved.
                val adapter = it.getLocalAdapter(7) as? SectionListAdapter
                if (adapter != null) {
                    val remoteVideoListBundle = adapter.videoListArguments
                    if (remoteVideoListBundle != null) {
                        outState.putBundle("videoCollectionState", remoteVideoListBundle)
                        collectionState?.videoState = remoteVideoListBundle
                    }
                    val selectedHref = adapter.selectedHref
                    if (selectedHref != null) {
                        outState.putString("selectedSectionHref", selectedHref)
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Restores section state from sessionState, and applies layout changes only for show layouts.
     * Tablets register a layout observer and retry layout after 100 ms while the recycler is still
     * unmeasured (right is 0). Phones make the play activity draw edge to edge and add the
     * gradient decoration. Every call ends by redrawing the list.
     */
    override fun show() {
        restoreState(sessionState)

        val page = presenter?.page
        if (page?.layout is ShowLayout) {
            if (OnDemandApp.instance.isTablet) {
                adapter?.registerAdapterDataObserver(TabletLayoutObserver(this))
                recyclerView?.let {
                    if (it.right == 0) {
                        view?.postDelayed(DelayedLayoutTask(this), 100)
                    }
                }
            } else {

                val mainPlayActivity = activity as? MainPlayActivity

                mainPlayActivity?.let {
                    val parent = mainPlayActivity.findViewById<FrameLayout>(R.id.fl_root)
                    parent?.let {
                        // Add a margin to the bottom so that the nav bar doesn't cover the recyclerview
                        var navigationBarInset = 0
                        // The top margin is cleared, and the bottom margin becomes the navigation
                        // bar inset only on API 30 and later. Earlier versions, or a failed inset
                        // lookup, leave it at 0.
                        val layoutParams = it.layoutParams as FrameLayout.LayoutParams
                        layoutParams.topMargin = 0
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            try {
                                val navBarInsets =
                                    mainPlayActivity.window?.decorView?.rootWindowInsets?.getInsets(
                                        WindowInsetsCompat.Type.navigationBars()
                                    )
                                navigationBarInset = navBarInsets?.bottom ?: 0
                            } catch (_: Exception) {
                            }
                        }
                        layoutParams.bottomMargin = navigationBarInset
                        it.layoutParams = layoutParams
                    }

                    // Extend gradient and buttons into Status Bar
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // API 30 and later draw edge to edge with light status-bar icons turned
                        // off; older versions use the translucent status flag instead.
                        WindowUtil.applyEdgeToEdge(mainPlayActivity.window)
                        WindowInsetsControllerCompat(mainPlayActivity.window, mainPlayActivity.window.decorView).isAppearanceLightStatusBars = false
                    } else {
                        mainPlayActivity.window.setFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        )
                    }
                    mainPlayActivity.window.statusBarColor = mainPlayActivity.resources.getColor(R.color.Transparent)

                    // Set header view background to null, making it transparent by default
                    val headerView = mainPlayActivity.headerView
                    headerView?.background = null

                    // Insert a top margin to push header below status bar
                    headerView?.let {
                        val headerLayoutParams = it.layoutParams as FrameLayout.LayoutParams
                        // Pushes the header down by the status bar height, because the window now
                        // draws beneath the status bar.
                        headerLayoutParams.topMargin = mainPlayActivity.getStatusBarHeightLegacy()
                        it.layoutParams = headerLayoutParams
                    }

                    // Show status bar scrim
                    val statusBarScrim = mainPlayActivity.findViewById<ImageView>(R.id.iv_toolbar_scrim)
                    statusBarScrim?.visibility = View.VISIBLE

                }

                // Gradient behind the list, used only on phone show pages and only when the
                // drawable can be loaded.
                val decorator =
                    activity?.getDrawableCompat(R.drawable.bg_gradient_mobile)?.let {
                        BackgroundDecoration(
                            it
                        )
                    }
                if (decorator != null) {
                    recyclerView?.addItemDecoration(decorator)
                }
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Scrolls the list by the tab_scroll_to_height dimension with a decelerating motion, but only
     * while it has not passed scrollThreshold.
     */
    @Subscribe
    fun onEvent(event: TabScrollEvent) {
        if (resources == null || pastScrollThreshold) {
            return
        }
        recyclerView?.smoothScrollBy(
            0,
            resources!!.getDimensionPixelSize(R.dimen.tab_scroll_to_height),
            DecelerateInterpolator()
        )
    }

    /**
     * Linear layout manager that adds 20000 pixels to the base extra layout space on tablet show
     * pages, so items far off screen are laid out ahead of time.
     */
    class ExtraSpaceLayoutManager(
        context: Activity?,
        orientation: Int,
        reverseLayout: Boolean,
        private val page: PageFragment?
    ) :
        LinearLayoutManager(context, orientation, reverseLayout) {

        override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
            var space = super.getExtraLayoutSpace(state)
            if (page?.page?.layout is ShowLayout) {
                if (OnDemandApp.instance.isTablet) {
                    space += 20000
                }
            }
            return space
        }
    }

    /**
     * Draws the drawable in a band that starts one recycler width below the recycler's top and
     * moves up as the list scrolls. Example: width 1080, top 0, offset 200 and intrinsic height
     * 600 give bounds from 880 to 1480. onDraw paints before the items, so they cover it.
     */
    class BackgroundDecoration(private val background: Drawable) : RecyclerView.ItemDecoration() {
        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val offset = parent.computeVerticalScrollOffset()
            background.setBounds(
                    parent.left,
                    parent.top + parent.width - offset,
                    parent.right,
                    parent.top + parent.width + background.intrinsicHeight - offset
            )
            background.draw(canvas)
        }
    }

    companion object {
        /**
         * Instance-state key under which shouldReload is saved and restored.
         */
        private const val KEY_SHOULD_RELOAD = "SHOULD_RELOAD"
    }
}
