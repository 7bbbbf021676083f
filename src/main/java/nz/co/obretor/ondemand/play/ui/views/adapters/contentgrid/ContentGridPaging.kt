package nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import nz.co.obretor.ondemand.common.service.ContentServiceBroker

/**
 * Loads a grid module's next page (its nextPage href) and adds its items to the grid; one load at
 * a time, none once there is no next page.
 */
class PaginationHandler(private val holder: ContentGridViewHolder) {

    private val presenter = ContentGridItemAdapter2(holder.presenter.module, 0, holder.presenter)

    fun paginate() {
        val next = presenter.module.nextPage ?: return
        if (presenter.loading) return
        presenter.loading = true
        ContentServiceBroker.instance.getModule(next)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ page ->
                ContentGridItemAdapter2.onPageLoaded(presenter, page, false) {
                    holder.recyclerView?.adapter?.notifyDataSetChanged()
                }
            }, { presenter.loading = false })
    }
}

/**
 * Pages a grid inside a NestedScrollView once it is scrolled past [threshold] percent.
 */
class NsvScrollHandler(
    private val scrollView: NestedScrollView,
    private val threshold: Int,
    private val handler: PaginationHandler
) : (Int) -> Unit {
    override fun invoke(scrollY: Int) {
        val range = (scrollView.getChildAt(0)?.height ?: 0) - scrollView.height
        if (range <= 0 || scrollY * 100 >= range * threshold) {
            handler.paginate()
        }
    }
}

/**
 * Passes a NestedScrollView's new vertical offset to its handler.
 */
class NsvScrollListener(private val handler: NsvScrollHandler) :
        (NestedScrollView, Int, Int, Int, Int) -> Unit {
    override fun invoke(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        handler(scrollY)
    }
}

/**
 * Pages a grid inside the page's list once the list is scrolled past [threshold] percent.
 */
class ComputeScrollHandler(
    private val recyclerView: RecyclerView,
    private val threshold: Int,
    private val handler: PaginationHandler
) : () -> Unit {
    override fun invoke() {
        val offset = recyclerView.computeVerticalScrollOffset()
        val range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
        if (range > 0 && offset * 100 >= range * threshold) {
            handler.paginate()
        }
    }
}

/**
 * Runs a ComputeScrollHandler after each scroll of the page's list, while the coroutine lives.
 */
class ComputeScrollCoroutine(private val handler: ComputeScrollHandler) {
    suspend fun run(scope: CoroutineScope, recyclerView: RecyclerView) {
        val scrolls = Channel<Unit>(Channel.CONFLATED)
        val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrolls.trySend(Unit)
            }
        }
        recyclerView.addOnScrollListener(listener)
        try {
            for (ignored in scrolls) {
                handler()
            }
        } finally {
            recyclerView.removeOnScrollListener(listener)
        }
    }
}
