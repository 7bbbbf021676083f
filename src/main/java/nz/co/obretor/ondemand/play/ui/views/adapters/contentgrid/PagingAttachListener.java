/*
 * Wires pagination to scrolling for the grid item at position the first time the view attaches. It
 * prefers the nearest NestedScrollView above holder.itemView, installing a scroll-change listener
 * that feeds an NsvScrollHandler. Without one, it looks up the page RecyclerView and gives a
 * ComputeScrollHandler to ViewScope.launchInViewScope. Each path falls back to a plainer listener
 * if a class cannot be loaded, recording the error with Crashlytics.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid;

import android.view.View;
import android.view.ViewParent;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.contentgrid.ScrollYChangeListener;
import app.ui.contentgrid.ScrollEndListener;
import app.ui.contentgrid.ScrollChangeForwarder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import viewscope.ViewScope;

public final class PagingAttachListener implements View.OnAttachStateChangeListener {
    public final View view;
    public final ContentGridViewHolder holder;
    public final int position;
    public final PaginationHandler pagingPresenter;

    public PagingAttachListener(View view, ContentGridViewHolder holder, int position, PaginationHandler pagingPresenter) {
        super();

        this.view = view;
        this.holder = holder;
        this.position = position;
        this.pagingPresenter = pagingPresenter;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Removed first so the wiring runs once per listener even if the view detaches and
        // attaches again; detaching does nothing.
        view.removeOnAttachStateChangeListener(this);

        NestedScrollView scrollView = null;
        ViewParent parent = holder.itemView.getParent();
        // Nearest enclosing NestedScrollView, if any
        while (parent != null) {
            if (parent instanceof NestedScrollView) {
                scrollView = (NestedScrollView) parent;
                break;
            }
            parent = parent.getParent();
        }
        if (scrollView != null) {

            NsvScrollHandler handleNsvScroll = new NsvScrollHandler(scrollView, position, pagingPresenter);
            try {
                NsvScrollListener listener = new NsvScrollListener(handleNsvScroll);
                // setOnScrollChangeListener replaces any listener already set on this
                // NestedScrollView.
                scrollView.setOnScrollChangeListener(new ScrollChangeForwarder(listener));
            } catch (NoClassDefFoundError e) {
                // Fall back to a plain listener when the preferred one cannot be loaded
                FirebaseCrashlytics.getInstance().recordException(e);
                scrollView.setOnScrollChangeListener(new ScrollYChangeListener(handleNsvScroll));
            }
            // Returning here skips the RecyclerView path, so an item inside a NestedScrollView
            // never gets both.
            return;
        }

        RecyclerView recyclerView = ContentGridViewHolder.findPageRecyclerView(holder);
        // With neither a NestedScrollView nor a page RecyclerView, no pagination is wired.
        if (recyclerView != null) {

            ComputeScrollHandler computeScrollAndPaginate = new ComputeScrollHandler(recyclerView, position, pagingPresenter);
            try {
                ViewScope.launchInViewScope(recyclerView, new ComputeScrollCoroutine(computeScrollAndPaginate));
            } catch (NoClassDefFoundError e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                recyclerView.addOnScrollListener(new ScrollEndListener(computeScrollAndPaginate));
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {}
}
