/*
 * Builds a React Native catalog from nested RecyclerViews: an outer list whose rows are built in
 * code, each holding a title and an inner carousel with its own adapter. Prop setters store their
 * value and call refresh, which rebinds every row so that new data, spacing and title size take
 * effect. Card events are sent to JavaScript through RCTEventEmitter, addressed to this view's id.
 * An override of requestLayout schedules a full measure and layout pass after any child asks for
 * one.
 */
package com.bravedex

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.uimanager.PixelUtil
import com.facebook.react.uimanager.events.RCTEventEmitter

/**
 * The catalog that RNCatalogView shows: a vertical list of sections, each a title over a horizontal
 * carousel of cards. `data` is an array of sections `{ title, items: [{ id, title }] }`; sizes are
 * in dp. Pressing a card emits onItemPress and focusing one emits onFocused, each with the card's
 * id, title and position.
 */
class CatalogView(context: Context) : FrameLayout(context) {

    /**
     * Parsed copies of the JS data; any field that is missing or of another type is null.
     */
    private class Item(val id: String?, val title: String?)
    private class Section(val title: String?, val items: List<Item>)

    /**
     * Both adapters read this on each bind; setData replaces the whole list and never edits it in
     * place.
     */
    private var sections: List<Section> = emptyList()
    /**
     * Defaults in dp until the JS side sets them: 14 between cards, 10 above each carousel and 28
     * for titles.
     */
    private var cardSpacing = 14f
    private var titleToCarouselSpacing = 10f
    private var titleSize = 28f

    private val list = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        // With clipToPadding off, rows can scroll up into the top padding set by setPreviewHeight
        // instead of being clipped below it.
        clipToPadding = false
    }

    init {
        setBackgroundColor(Color.rgb(18, 18, 18))
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        list.adapter = SectionAdapter()
    }

    fun setData(data: ReadableArray?) {
        // mapNotNull skips any entry for which getMap gives null, and a null array gives no
        // sections. For example, {title: "A", items: [{id: "1"}]} gives section "A" with one item
        // whose id is "1" and whose title is null.
        sections = (0 until (data?.size() ?: 0)).mapNotNull { data?.getMap(it) }.map { section ->
            val items = section.arrayOrNull("items")
            Section(section.stringOrNull("title"),
                (0 until (items?.size() ?: 0)).mapNotNull { items?.getMap(it) }
                    .map { Item(it.stringOrNull("id"), it.stringOrNull("title")) })
        }
        refresh()
    }

    fun setCardSpacing(spacing: Float) {
        cardSpacing = spacing
        refresh()
    }

    fun setTitleToCarouselSpacing(spacing: Float) {
        titleToCarouselSpacing = spacing
        refresh()
    }

    fun setTitleSize(size: Float) {
        titleSize = size
        refresh()
    }

    /** Space above the first section, where the app shows its preview. */
    fun setPreviewHeight(height: Float) {
        // The height is converted from dp to pixels; no rebind is needed, because only the outer
        // list's padding changes.
        list.setPadding(0, PixelUtil.toPixelFromDIP(height).toInt(), 0, 0)
    }

    fun scrollToTop() {
        list.scrollToPosition(0)
    }

    /**
     * notifyDataSetChanged rebinds every section row, and each bind gives its carousel a new
     * CardAdapter, so all cards are rebuilt too.
     */
    private fun refresh() {
        list.adapter?.notifyDataSetChanged()
    }

    private fun emit(event: String, section: Int, index: Int) {
        // The event params carry both indexes along with the card's id and title; receiveEvent
        // targets this view's id, so JS receives it on this component.
        val item = sections[section].items[index]
        val params = Arguments.createMap().apply {
            putString("id", item.id)
            putString("title", item.title)
            putInt("sectionIndex", section)
            putInt("itemIndex", index)
        }
        (context as ReactContext).getJSModule(RCTEventEmitter::class.java).receiveEvent(id, event, params)
    }

    // React Native lays out its views itself, so children that ask for layout are measured and
    // laid out here.
    override fun requestLayout() {
        // The normal request still runs, and the posted pass then forces the measure and layout
        // that the host would not run itself.
        super.requestLayout()
        post(measureAndLayout)
    }

    /**
     * Measures at exactly the current width and height, then lays out at the current bounds, so
     * children get sized without changing this view's own size.
     */
    private val measureAndLayout = Runnable {
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        layout(left, top, right, bottom)
    }

    private inner class SectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = sections.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
            // Child 0 is the title and child 1 the carousel; onBindViewHolder finds them by these
            // indexes.
            row.addView(TextView(parent.context).apply { setTextColor(Color.WHITE) })
            row.addView(RecyclerView(parent.context).apply {
                layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
                addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        // cardSpacing is read when offsets are computed, so a new value applies
                        // once the next bind invalidates decorations. Every card, the last one
                        // included, gets this right-hand gap.
                        outRect.right = PixelUtil.toPixelFromDIP(cardSpacing).toInt()
                    }
                })
            })
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = holder.itemView as LinearLayout
            (row.getChildAt(0) as TextView).apply {
                text = sections[position].title
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize)
            }
            (row.getChildAt(1) as RecyclerView).apply {
                (layoutParams as LinearLayout.LayoutParams).topMargin = PixelUtil.toPixelFromDIP(titleToCarouselSpacing).toInt()
                // A fresh CardAdapter for this section index is set on every bind, so a recycled
                // row never shows another section's cards.
                adapter = CardAdapter(position)
                // Recomputes the offsets, so a changed cardSpacing takes effect on the cards
                // already shown.
                invalidateItemDecorations()
            }
        }
    }

    private inner class CardAdapter(private val section: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Reads sections at call time, so it relies on refresh rebinding the rows after setData
         * replaces the list.
         */
        override fun getItemCount() = sections[section].items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val card = TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(PixelUtil.toPixelFromDIP(CARD_WIDTH_DP).toInt(), PixelUtil.toPixelFromDIP(CARD_HEIGHT_DP).toInt())
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                // Focusable, so that focus navigation can reach the cards and fire onFocused.
                isFocusable = true
            }
            return object : RecyclerView.ViewHolder(card) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).apply {
                text = sections[section].items[position].title
                // Colours cycle by position: the fifth card (index 4) takes 4 % 4 = 0, the first
                // colour again.
                setBackgroundColor(CARD_COLOURS[position % CARD_COLOURS.size])
                // The position is read when the event fires, not captured at bind time, so it
                // matches the card's current place.
                setOnClickListener { emit("onItemPress", section, holder.bindingAdapterPosition) }
                setOnFocusChangeListener { _, focused -> if (focused) emit("onFocused", section, holder.bindingAdapterPosition) }
            }
        }
    }

    private companion object {
        const val CARD_WIDTH_DP = 150f
        const val CARD_HEIGHT_DP = 90f
        val CARD_COLOURS = intArrayOf(0xFF3949AB.toInt(), 0xFF00897B.toInt(), 0xFF8E24AA.toInt(), 0xFFF4511E.toInt())

        /**
         * Gives null unless the key exists and holds a string, so a number or null stored under
         * the key reads as null instead of throwing.
         */
        fun ReadableMap.stringOrNull(key: String): String? =
            if (hasKey(key) && getType(key) == ReadableType.String) getString(key) else null

        fun ReadableMap.arrayOrNull(key: String): ReadableArray? =
            if (hasKey(key) && getType(key) == ReadableType.Array) getArray(key) else null
    }
}
