package com.welveza.core4.viewmodelitem

import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.welveza.core4.viewmodelitem.holder.WithViewModel
import com.welveza.core4.viewmodelitem.model.ViewModelItem
import java.util.Collections
import kotlin.NotImplementedError

/**
 * An adapter that creates its view holders with [createViewHolderFn] and binds [ViewModelItem]s to them
 */
open class ViewModelItemAdapter(
    private val diffUpdate: Boolean = true,
    private val createViewHolderFn: (parent: ViewGroup, viewType: Int) -> RecyclerView.ViewHolder?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Mutated in place rather than reassigned, so getItems() views stay live.
     */
    private var _items = arrayListOf<ViewModelItem>()
    /**
     * Override these to change diff equality. By default each item decides for itself.
     */
    open fun areContentsTheSame(oldItem: ViewModelItem, newItem: ViewModelItem) = oldItem.areContentsTheSame(newItem)
    open fun areItemsTheSame(oldItem: ViewModelItem, newItem: ViewModelItem) = oldItem.areItemsTheSame(newItem)
    override fun getItemCount(): Int {
        return _items.size
    }

    /**
     * The returned view type is passed to createViewHolderFn. It is treated as a resource id when
     * no holder is created.
     */
    override fun getItemViewType(position: Int): Int {
        return _items[position].itemViewType
    }

    fun setItems(value: List<ViewModelItem>) {
        // The diff runs synchronously on the calling thread and must run before _items is
        // replaced, because its callbacks read old items by old position.
        val diffResult = if (diffUpdate) DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            // Still the old size here, since _items has not been updated yet.
            override fun getOldListSize() = itemCount
            override fun getNewListSize() = value.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                areItemsTheSame(_items[oldItemPosition], value[newItemPosition])

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                areContentsTheSame(_items[oldItemPosition], value[newItemPosition])
        }) else null

        // Copies the elements, so later changes to the caller's list do not affect the adapter. The
        // copy is taken before clearing, as value may be a getItems() view of _items itself.
        val newItems = value.toList()
        _items.apply {
            clear()
            addAll(newItems)
        }

        if (diffResult == null) {
            notifyDataSetChanged()
        } else {
            diffResult.dispatchUpdatesTo(this)
        }
    }

    /**
     * A read-only view, not a snapshot: it reflects later setItems calls.
     */
    fun getItems(): List<ViewModelItem> = Collections.unmodifiableList(_items)

    /**
     * Holders that do not implement WithViewModel are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? WithViewModel<ViewModelItem>)?.setViewModel(_items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, @IdRes viewType: Int): RecyclerView.ViewHolder {
        return createViewHolderFn(parent, viewType) ?: onViewHolderNotCreated(parent, viewType)
    }

    /**
     * Is called when [createViewHolderFn] did not create a view holder for the view type
     *
     * @param parent to create the new view form
     * @param viewType represents view being created
     */
    open fun onViewHolderNotCreated(parent: ViewGroup, @IdRes viewType: Int): RecyclerView.ViewHolder {
        // getResourceName throws Resources.NotFoundException if the view type is not a resource
        // id.
        throw NotImplementedError(parent.resources.getResourceName(viewType))
    }
}
