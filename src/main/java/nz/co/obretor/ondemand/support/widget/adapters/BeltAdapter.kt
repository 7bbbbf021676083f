package nz.co.obretor.ondemand.support.widget.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.model.Belt
import nz.co.obretor.ondemand.phone.android.R

/**
 * The tiles of one belt. A tile shows its item's title (the link's label when the item is not
 * embedded); a click opens the item's screen.
 */
open class BeltAdapter(private val context: Context, var belt: Belt) : RecyclerView.Adapter<BeltAdapter.TileHolder>() {

    class TileHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.belt_tile_title)
    }

    // Filtered on first use, so a subclass's filter sees its own fields set.
    private var shown: List<ContentLink>? = null

    private val items: List<ContentLink>
        get() = shown ?: filterItems(belt.items).also { shown = it }

    /**
     * The items that the belt shows of [newItems]; all of them here.
     */
    open fun filterItems(newItems: List<ContentLink>): List<ContentLink> = newItems

    fun setItems(newItems: List<ContentLink>) {
        shown = filterItems(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileHolder =
        TileHolder(LayoutInflater.from(context).inflate(R.layout.view_belt_tile, parent, false))

    override fun onBindViewHolder(holder: TileHolder, position: Int) {
        val link = items[position]
        val item = link.realize()
        holder.title.text = item?.title ?: link.label
        holder.itemView.setOnClickListener {
            val event = if (item != null) NavigateEvent.fromMediaItem(item, null) else NavigateEvent.fromLink(link)
            OnDemandApp.instance.eventBus().post(event)
        }
    }
}
