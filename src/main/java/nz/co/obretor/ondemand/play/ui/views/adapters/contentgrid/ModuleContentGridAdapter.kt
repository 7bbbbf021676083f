/*
 * Shows one module as a single grid row inside an outer list and wires that row's inner grid to
 * load more pages as the user scrolls. The row count is always one, the view type is fixed, and
 * get returns the module for any position. Binding styles the title and padding, then chooses
 * either a one-column favourites placeholder or a span-sized content grid. For the content grid it
 * attaches pagination to the nearest NestedScrollView ancestor, or otherwise to the page
 * RecyclerView. When the row is not yet attached, that setup is deferred through an attach
 * listener. A single ModuleItem, created with this adapter, is shared with every holder and inner
 * adapter.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dordavia.DordaViaSizes
import com.github.chuross.recyclerviewadapters.ItemAdapter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import decoration.SpacingItemDecoration
import app.ui.favourites.FeaturedFavouritesAdapter
import modulegrid.ContentGridComponent
import app.ui.contentgrid.ModuleItem
import app.ui.contentgrid.ScrollChangeForwarder
import app.ui.contentgrid.ScrollEndListener
import app.ui.contentgrid.ScrollYChangeListener
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.phone.android.R
import app.presenter.AnalyticsTracker
import org.jetbrains.anko.AnkoContext
import viewscope.launchInViewScope
import app.util2.inflateView

class ModuleContentGridAdapter(
        context: Context?,
        module: Module,
        analyticsTracker: AnalyticsTracker?,
        val compact: Boolean) : ItemAdapter<Any, RecyclerView.ViewHolder>(context) {

    /**
     * The presenter receives this adapter, which lets ContentGridItemAdapter2.onPageLoaded reach
     * back through it to notifyDataSetChanged.
     */
    val presenter = ModuleItem(module, analyticsTracker, this)

    override fun getAdapterId(): Int {
        return 3
    }

    override fun getItemCount(): Int {
        // Exactly one row, so position is never consulted by get or getItemViewType.
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        return 5
    }

    override operator fun get(position: Int): Any {
        return presenter.module
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        ContentGridComponent()
        val view = AnkoContext.create(parent.context, parent, false).owner.inflateView(R.layout.view_content_grid)
        return ContentGridViewHolder(view, presenter)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contentGridViewHolder = holder as ContentGridViewHolder

        val module = presenter.module
        // Reset on each bind, so a recycled view never keeps a colour set elsewhere.
        holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        val title = module.title
        val moduleTitle: TextView? = contentGridViewHolder.title

        // Favourites modules never show a title, even when they have one.
        if (title != null && module !is FeaturedFavourites) {
            moduleTitle?.text = module.title
            moduleTitle?.setTextColor(Color.WHITE)
        } else {
            moduleTitle?.visibility = View.GONE
        }

        // Both branches write the top padding and the title's bottom padding on every bind. A
        // recycled holder therefore switches cleanly between the compact and full looks, while its
        // left, right and bottom padding stay as they were.
        if (compact || module is FeaturedFavourites) {
            contentGridViewHolder.background?.visibility = View.GONE
            contentGridViewHolder.parentLayout?.setPadding(contentGridViewHolder.parentLayout.paddingLeft, 0, contentGridViewHolder.parentLayout.paddingRight, contentGridViewHolder.parentLayout.paddingBottom)
            contentGridViewHolder.container?.setPadding(contentGridViewHolder.container.paddingLeft, 0, contentGridViewHolder.container.paddingRight, contentGridViewHolder.container.paddingBottom)
            moduleTitle?.setPadding(moduleTitle.paddingLeft, moduleTitle.paddingTop, moduleTitle.paddingRight, 0)
        } else {
            contentGridViewHolder.background?.visibility = View.VISIBLE
            contentGridViewHolder.parentLayout?.setPadding(contentGridViewHolder.parentLayout.paddingLeft, contentGridViewHolder.paddingDouble, contentGridViewHolder.parentLayout.paddingRight, contentGridViewHolder.parentLayout.paddingBottom)
            contentGridViewHolder.container?.setPadding(contentGridViewHolder.container.paddingLeft, contentGridViewHolder.paddingLess, contentGridViewHolder.container.paddingRight, contentGridViewHolder.container.paddingBottom)
            moduleTitle?.setPadding(moduleTitle.paddingLeft, moduleTitle.paddingTop, moduleTitle.paddingRight, contentGridViewHolder.paddingMore)
        }

        // Only an empty favourites module takes this path, and it installs no scroll-driven
        // pagination.
        if (module is FeaturedFavourites && module.items.isEmpty()) {
            contentGridViewHolder.recyclerView?.layoutManager = GridLayoutManager(contentGridViewHolder.itemView.context, 1)
            contentGridViewHolder.recyclerView?.adapter = FeaturedFavouritesAdapter(contentGridViewHolder.itemView.context, module, contentGridViewHolder.presenter)
        } else {
            contentGridViewHolder.recyclerView?.layoutManager = if (OnDemandApp.instance.isTabletDevice()) {
                GridLayoutManager(contentGridViewHolder.itemView.context, DordaViaSizes.SPAN_TABLET)
            } else {
                GridLayoutManager(contentGridViewHolder.itemView.context, DordaViaSizes.SPAN_MOBILE)
            }

            // Added only while the list has no decorations, so rebinding the same holder does not
            // stack extra spacing.
            if (contentGridViewHolder.recyclerView != null && contentGridViewHolder.recyclerView.itemDecorationCount == 0) {
                contentGridViewHolder.recyclerView.addItemDecoration(SpacingItemDecoration(contentGridViewHolder.itemView.context, R.dimen.decoration_size))
            }

            contentGridViewHolder.recyclerView?.adapter = ContentGridItemAdapter(contentGridViewHolder.itemView.context, module, 0, false, contentGridViewHolder.presenter)

            // A new handler is built on every bind and handed to whichever scroll hook is set up
            // below.
            val paginationHandler = PaginationHandler(contentGridViewHolder)

            fun trySetupOnScroll(paginationHandler: PaginationHandler) {
                // The parent chain cannot be walked before attachment, so setup is handed to an
                // attach listener and this call returns without hooking anything.
                if (!ViewCompat.isAttachedToWindow(contentGridViewHolder.itemView)) {
                    contentGridViewHolder.itemView.addOnAttachStateChangeListener(PagingAttachListener(contentGridViewHolder.itemView, contentGridViewHolder, 90, paginationHandler))
                    return
                }

                // find a NestedScrollView within the hierarchy
                var current: ViewParent? = contentGridViewHolder.itemView.parent
                var nestedScrollView: NestedScrollView? = null
                // Stops at the nearest NestedScrollView ancestor, which takes priority over the
                // page RecyclerView.
                while (current != null) {
                    if (current is NestedScrollView) {
                        nestedScrollView = current
                        break
                    }
                    current = current.parent
                }

                if (nestedScrollView != null) {
                    // The same value of 90 goes to each of the three scroll handlers built in this
                    // method.
                    val nsvScrollHandler = NsvScrollHandler(nestedScrollView, 90, paginationHandler)

                    // fall back to a plain listener when the preferred one's classes are missing at runtime
                    try {
                        val nsvScrollListener = NsvScrollListener(nsvScrollHandler)
                        // A NestedScrollView holds only one scroll-change listener, so each call
                        // replaces whatever listener was set before.
                        nestedScrollView.setOnScrollChangeListener(ScrollChangeForwarder(nsvScrollListener))
                    } catch (e: NoClassDefFoundError) {
                        // The error is reported as non-fatal and the bind carries on with the
                        // fallback.
                        FirebaseCrashlytics.getInstance().recordException(e)
                        nestedScrollView.setOnScrollChangeListener(ScrollYChangeListener(nsvScrollHandler))
                    }

                } else {
                    val recyclerView = ContentGridViewHolder.findPageRecyclerView(contentGridViewHolder)
                    // With neither a NestedScrollView nor the page RecyclerView above the row, no
                    // pagination hook is installed.
                    if (recyclerView == null) {
                        return
                    }

                    val rvScrollHandler = ComputeScrollHandler(recyclerView, 90, paginationHandler)

                    // fall back to a plain scroll listener when the coroutine classes are missing at runtime
                    try {
                        launchInViewScope(recyclerView, ComputeScrollCoroutine(rvScrollHandler))
                    } catch (e: NoClassDefFoundError) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        recyclerView.addOnScrollListener(ScrollEndListener(rvScrollHandler))
                    }
                }
            }

            // Runs once per bind of a non-empty-favourites module, right after the inner adapter
            // is set.
            trySetupOnScroll(paginationHandler)
        }
    }
}
