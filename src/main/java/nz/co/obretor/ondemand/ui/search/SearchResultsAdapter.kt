package nz.co.obretor.ondemand.ui.search

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.inflateView
import com.google.android.flexbox.FlexboxLayoutManager
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.phone.android.R
import search.results.SearchResult2

/**
 * The search grid: a section header across the whole row, then the result tiles, as many to a row
 * as the grid has columns (2 on a phone, 3 on a tablet, 4 on a tablet in landscape). A tap on a
 * tile opens its item.
 */
class SearchResultsAdapter : RecyclerView.Adapter<SearchResultsAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView? = view.findViewById(R.id.tv_title)
    }

    private var results: List<SearchResult2> = emptyList()

    fun setResults(results: List<SearchResult2>) {
        this.results = results
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = results.size

    override fun getItemViewType(position: Int): Int = results[position].kind

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = if (viewType == SearchResult2.sectionKind || viewType == SearchResult2.emptyKind) {
            R.layout.view_search_header_item
        } else {
            R.layout.view_search_tile_item
        }
        return Holder(parent.inflateView(layout))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val params = holder.itemView.layoutParams as? FlexboxLayoutManager.LayoutParams
        when (val result = results[position]) {
            is SearchResult2.SectionHeader -> {
                holder.title?.text = result.title
                params?.flexBasisPercent = 1f
            }
            is SearchResult2.EmptyResult -> {
                holder.title?.text = result.queryText
                params?.flexBasisPercent = 1f
            }
            is SearchResult2.PrimaryResult -> bindTile(holder, params, result.item)
            is SearchResult2.SecondaryResult -> bindTile(holder, params, result.item)
        }
    }

    private fun bindTile(holder: Holder, params: FlexboxLayoutManager.LayoutParams?, item: nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem) {
        // A little under 1/columns of the row, so that the row's free space spreads between tiles.
        params?.flexBasisPercent = 0.96f / columns()
        holder.title?.text = item.title
        holder.itemView.setOnClickListener {
            OnDemandApp.postEvent(NavigateEvent.fromMediaItem(item, NavigateEvent.Screen.SEARCH))
        }
    }

    private fun columns(): Int = when {
        OnDemandApp.instance.isTablet && OnDemandApp.instance.isLandscape() -> 4
        OnDemandApp.instance.isTablet -> 3
        else -> 2
    }
}
