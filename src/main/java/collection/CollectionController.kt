/*
 * Shows a content page as a vertical list of belts, each row a title over a horizontal BeltAdapter
 * list. onCreateView builds the views and starts a load. load fetches the page for the path,
 * flattens the modules of its four slots into belts and hands them to the row adapter, or shows
 * the error view on failure. Only one request is live at a time. onDestroyView disposes it and
 * drops the view references, so a result that arrives later has no view to update.
 */
package collection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.model.Belt
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.widget.adapters.BeltAdapter

/**
 * The page at "key.path" (a category, a hub, My List) as a list of belts.
 */
class CollectionController(args: Bundle) : Controller(args) {

    var recyclerView: RecyclerView? = null
    private var titleView: TextView? = null
    private var errorView: View? = null
    private var request: Disposable? = null
    private val adapter = RowAdapter()

    /**
     * A missing argument falls back to the root path "/".
     */
    private val path: String
        get() = args.getString("key.path") ?: "/"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val root = inflater.inflate(R.layout.controller_collection, container, false)
        titleView = root.findViewById(R.id.collection_title)
        errorView = root.findViewById(R.id.collection_error)
        recyclerView = root.findViewById<RecyclerView>(R.id.collection_recycler).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = adapter
        }
        // Every view creation reloads, without clearing the broker's cache, since fresh is false.
        load(false)
        return root
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Disposing before the views are dropped stops a pending result from updating views that
        // are going away.
        request?.dispose()
        recyclerView = null
        titleView = null
        errorView = null
    }

    /**
     * Loads the page again from the content service.
     */
    fun refresh() {
        load(true)
    }

    private fun load(fresh: Boolean) {
        val broker = ServiceProvider2.getContentServiceBroker()
        // A refresh clears the broker's cache first, so the page is fetched again rather than
        // served from the cache.
        if (fresh) broker.clearCache()
        // Any earlier request is disposed, so only the latest load's result reaches the list.
        request?.dispose()
        request = ContentServiceBroker.getPage(broker, path)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ page ->
                errorView?.visibility = View.GONE
                titleView?.text = page.pageTitle
                // Null slots are skipped and modules without items are dropped. For example, a
                // hero slot with one empty module and a main slot with two filled ones gives two
                // belts, each tagged with this page's path.
                adapter.belts = listOfNotNull(page.heroSlot, page.topSlot, page.mainSlot, page.belowSlot)
                    .flatMap { it.modules }
                    .filter { it.items.isNotEmpty() }
                    .map { Belt(it).apply { setBeltPath(path) } }
            }, { errorView?.visibility = View.VISIBLE })
    }

    private class RowAdapter : RecyclerView.Adapter<RowHolder>() {
        /**
         * Setting the list redraws every row, because notifyDataSetChanged reports no finer
         * change.
         */
        var belts: List<Belt> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = belts.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_belt, parent, false))

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val belt = belts[position]
            holder.title.text = belt.title
            // A new BeltAdapter is built on every bind, so a recycled row's horizontal list shows
            // only the belt now bound.
            holder.recycler.adapter = BeltAdapter(holder.itemView.context, belt)
        }
    }

    private class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.belt_title)
        /**
         * The horizontal layout manager is set once per holder, when the row view is inflated.
         */
        val recycler: RecyclerView = view.findViewById<RecyclerView>(R.id.belt_recycler).also {
            it.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        }
    }
}
