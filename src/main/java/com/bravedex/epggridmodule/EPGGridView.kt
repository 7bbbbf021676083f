/*
 * Shows a horizontally scrolling programme grid beside a vertical channel column, fed from React
 * Native props. setProps parses the channels map into Channel and Program models, flattens them
 * into the (channel, program) list that ProgramAdapter binds by position, gives the channels to
 * EPGGridLayoutManager, and schedules a scroll to the current time once laid out. Vertical grid
 * scrolls are replayed on the channel column so rows stay side by side. Each grid scroll or layout
 * pass moves the now line and marker to nowOffsetPx minus the layout manager's horizontal offset.
 * Presses go back to JavaScript as events on this view's id.
 */
package com.bravedex.epggridmodule

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravedex.epggridmodule.managers.EPGGridLayoutManager
import com.bravedex.epggridmodule.views.AxisLockedRecyclerView
import com.bravedex.epggridmodule.views.SyncRecyclerView
import com.bravedex.epggridmodule.views.TriangleView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.uimanager.PixelUtil
import com.facebook.react.uimanager.events.RCTEventEmitter
import java.time.Instant
import java.util.Date
import model.Channel
import model.Program

/**
 * The programme guide that EPGView shows: channel names down the left, their programs laid out
 * against time on the right (EPGGridLayoutManager), and a marker at the current time.
 *
 * `props` holds `channels: [{ id, name, programs: [{ id, title, startTime, endTime, duration }] }]`
 * (times as epoch milliseconds or ISO-8601 text, duration in seconds) and optionally the grid's
 * `channelHeight`, `itemSpacing`, `channelSpacing` (dp), `pixelsPerInterval` and
 * `intervalMinutes`. Pressing a program emits onProgramPress, pressing a channel onChannelPress.
 */
class EPGGridView(context: Context) : LinearLayout(context) {

    private var channels: List<Channel> = emptyList()
    /**
     * Every program paired with its channel, in channel order and then in the channel's own
     * program order; indexes here are the grid's adapter positions.
     */
    private var programs: List<Pair<Channel, Program>> = emptyList()
    private var selectedChannelId: String? = null
    private var autoScrollToCurrentTime = true
    /**
     * In dp; scrollToCurrentTime converts it to pixels.
     */
    private var initialScrollLeftPaddingOffset = 20.0
    private var channelHeightDp = 80f
    private var channelSpacingDp = 1f
    /**
     * Width in dp of one intervalMinutes slot; nowOffsetPx scales elapsed minutes by this ratio.
     */
    private var pixelsPerInterval = 150.0
    private var intervalMinutes = 30

    private val layoutManager = EPGGridLayoutManager()
    private val channelList = SyncRecyclerView(context)
    private val grid = AxisLockedRecyclerView(context)
    private val nowMarker = TriangleView(context)
    private val nowLine = View(context).apply { setBackgroundColor(Color.MAGENTA) }

    init {
        orientation = HORIZONTAL
        setBackgroundColor(Color.rgb(18, 18, 18))
        channelList.layoutManager = LinearLayoutManager(context)
        channelList.adapter = ChannelAdapter()
        // The channel column has a fixed width; the timeline added below takes the rest through
        // weight 1 on a zero width.
        addView(channelList, LayoutParams(px(CHANNEL_COLUMN_DP), ViewGroup.LayoutParams.MATCH_PARENT))

        grid.layoutManager = layoutManager
        grid.adapter = ProgramAdapter()
        grid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only vertical motion is mirrored, so channel rows stay level with their programs
                // while horizontal scrolls leave the column still.
                if (dy != 0) channelList.scrollBy(0, dy)
                // The now line is placed relative to the visible area, so it must move on every
                // scroll.
                placeNowMarker()
            }
        })
        val timeline = FrameLayout(context)
        timeline.addView(grid, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // FrameLayout draws children in the order they are added, so the line and marker sit over
        // the grid; both start at x 0 and are moved with translationX.
        timeline.addView(nowLine, FrameLayout.LayoutParams(px(2f), ViewGroup.LayoutParams.MATCH_PARENT))
        timeline.addView(nowMarker, FrameLayout.LayoutParams(px(14f), px(10f)))
        addView(timeline, LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
    }

    fun setProps(props: ReadableMap?) {
        // A null map leaves every setting unchanged.
        props ?: return
        // Each numeric prop keeps its current value when missing or not a number, so partial
        // updates keep earlier settings.
        channelHeightDp = props.number("channelHeight")?.toFloat() ?: channelHeightDp
        channelSpacingDp = props.number("channelSpacing")?.toFloat() ?: channelSpacingDp
        pixelsPerInterval = props.number("pixelsPerInterval") ?: pixelsPerInterval
        intervalMinutes = props.number("intervalMinutes")?.toInt() ?: intervalMinutes
        // itemSpacing is read fresh on each call with 1 as its default instead of being kept in a
        // field.
        layoutManager.configure(channelHeightDp, props.number("itemSpacing")?.toFloat() ?: 1f, channelSpacingDp,
            pixelsPerInterval, intervalMinutes)
        // The channel lists are replaced only when the key holds an array; without it the call
        // just reconfigures the layout manager.
        if (props.hasKey("channels") && props.getType("channels") == ReadableType.Array) {
            val array = props.getArray("channels")!!
            // Null entries are dropped, so positions follow the channels that remain.
            channels = (0 until array.size()).mapNotNull { array.getMap(it) }.map(::toChannel)
            programs = channels.flatMap { channel -> channel.programs.orEmpty().map { channel to it } }
            layoutManager.setChannels(channels)
            // Both adapters read channels and programs directly, so they must be notified after
            // those lists are swapped.
            grid.adapter?.notifyDataSetChanged()
            channelList.adapter?.notifyDataSetChanged()
            // React Native sets the first props before the view is attached; the grid scrolls once laid out.
            if (autoScrollToCurrentTime) doOnLayout { scrollToCurrentTime() }
        }
        // Runs even without new channels, because interval or spacing changes move the now
        // position.
        placeNowMarker()
    }

    fun setSelectedChannelId(channelId: String?) {
        selectedChannelId = channelId
        // Rebinding the channel column repaints the highlighted row; the grid is not touched.
        channelList.adapter?.notifyDataSetChanged()
    }

    fun setAutoScrollToCurrentTime(value: Boolean) {
        autoScrollToCurrentTime = value
    }

    fun setInitialScrollLeftPaddingOffset(value: Double) {
        initialScrollLeftPaddingOffset = value
    }

    /** Scrolls so that the current time sits the left padding offset in from the left edge. */
    fun scrollToCurrentTime() {
        // Does nothing until some program has a start time.
        val now = nowOffsetPx() ?: return
        // Example: now at 600 px into the content and an offset of 20 dp at density 2 (40 px)
        // scrolls to 560 px.
        layoutManager.scrollToHorizontalOffset(now - PixelUtil.toPixelFromDIP(initialScrollLeftPaddingOffset).toInt())
    }

    /** Where the current time falls in the grid's content, in pixels; null without programs. */
    private fun nowOffsetPx(): Int? {
        // The grid's time origin is the earliest start time of all programs; programs without a
        // start are ignored.
        val start = programs.mapNotNull { it.second.startTime?.time }.minOrNull() ?: return null
        // Negative when the earliest program starts in the future.
        val minutes = (System.currentTimeMillis() - start) / 60_000.0
        // Example: 45 minutes after the origin, with 30-minute intervals of 150 dp, is 45 / 30 ×
        // 150 = 225 dp, then converted to pixels.
        return PixelUtil.toPixelFromDIP(minutes / intervalMinutes * pixelsPerInterval).toInt()
    }

    private fun placeNowMarker() {
        // The content offset minus the current scroll gives the on-screen x; null when there are
        // no programs.
        val x = nowOffsetPx()?.minus(layoutManager.getHorizontalOffset())
        // Hidden without a time origin or when now has scrolled off to the left; the right edge is
        // not checked.
        val visible = x != null && x >= 0
        nowLine.visibility = if (visible) VISIBLE else GONE
        nowMarker.visibility = nowLine.visibility
        if (x != null) {
            nowLine.translationX = x.toFloat()
            // Shifted 6 dp left of the line's x so the 14 dp wide triangle sits around the line.
            nowMarker.translationX = x - px(6f).toFloat()
        }
    }

    /**
     * Sends the event to the JavaScript component registered under this view's id; the context
     * must be a ReactContext or the cast throws.
     */
    private fun emit(event: String, params: com.facebook.react.bridge.WritableMap) {
        (context as ReactContext).getJSModule(RCTEventEmitter::class.java).receiveEvent(id, event, params)
    }

    // React Native lays out its views itself, so children that ask for layout are measured and
    // laid out here.
    override fun requestLayout() {
        super.requestLayout()
        // Posting runs the pass after the current request, so children that change size still get
        // measured and placed.
        post(measureAndLayout)
    }

    private val measureAndLayout = Runnable {
        // Remeasures with the current size as exact, so children fit the bounds React Native
        // assigned.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        layout(left, top, right, bottom)
        // Layout can change the grid's scroll offset, so the marker is placed again.
        placeNowMarker()
    }

    private inner class ChannelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = channels.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val channel = channels[position]
            (holder.itemView as TextView).apply {
                // Height and spacing are set at bind time, so a new channelHeight shows after the
                // next notify.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(channelHeightDp)).apply {
                    // Every row but the last gets a gap below it.
                    bottomMargin = if (position < channels.size - 1) px(channelSpacingDp) else 0
                }
                text = channel.name
                // The highlighted row is the one whose id equals selectedChannelId; a null
                // selection highlights none.
                setBackgroundColor(if (channel.id == selectedChannelId) Color.rgb(0, 121, 107) else Color.rgb(45, 45, 45))
                setOnClickListener {
                    emit("onChannelPress", Arguments.createMap().apply {
                        putString("channelId", channel.id)
                        putString("name", channel.name)
                    })
                }
            }
        }
    }

    private inner class ProgramAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = programs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(0, 0)
                gravity = Gravity.CENTER_VERTICAL
                setPadding(px(8f), 0, px(8f), 0)
                setTextColor(Color.WHITE)
                maxLines = 2
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (channel, program) = programs[position]
            // The live colour is worked out only at bind time and stays until the item is rebound.
            val now = System.currentTimeMillis()
            // Live means start ≤ now < end; a missing start becomes Long.MAX_VALUE and a missing
            // end 0, so a program missing either is never live.
            val live = (program.startTime?.time ?: Long.MAX_VALUE) <= now && now < (program.endTime?.time ?: 0L)
            (holder.itemView as TextView).apply {
                text = program.title
                setBackgroundColor(if (live) Color.rgb(57, 73, 171) else Color.rgb(66, 66, 66))
                setOnClickListener {
                    emit("onProgramPress", Arguments.createMap().apply {
                        putString("channelId", channel.id)
                        putString("programId", program.id)
                        putString("title", program.title)
                        // Times go as epoch-millisecond doubles and are left out when unknown.
                        program.startTime?.let { putDouble("startTime", it.time.toDouble()) }
                        program.endTime?.let { putDouble("endTime", it.time.toDouble()) }
                    })
                }
            }
        }
    }

    private fun px(dp: Float): Int = PixelUtil.toPixelFromDIP(dp).toInt()

    private companion object {
        const val CHANNEL_COLUMN_DP = 100f

        // Values of any other type count as absent.
        fun ReadableMap.number(key: String): Double? =
            if (hasKey(key) && getType(key) == ReadableType.Number) getDouble(key) else null

        fun ReadableMap.text(key: String): String? =
            if (hasKey(key) && getType(key) == ReadableType.String) getString(key) else null

        // Numbers are taken as epoch milliseconds; text that Instant.parse rejects gives null
        // instead of throwing.
        fun ReadableMap.date(key: String): Date? = when {
            !hasKey(key) -> null
            getType(key) == ReadableType.Number -> Date(getDouble(key).toLong())
            getType(key) == ReadableType.String -> runCatching { Date.from(Instant.parse(getString(key))) }.getOrNull()
            else -> null
        }

        fun toChannel(map: ReadableMap): Channel {
            // A missing or non-array programs value gives an empty program list.
            val array = if (map.hasKey("programs") && map.getType("programs") == ReadableType.Array) map.getArray("programs") else null
            return Channel(
                id = map.text("id") ?: "",
                name = map.text("name"),
                programs = (0 until (array?.size() ?: 0)).mapNotNull { array?.getMap(it) }.map {
                    // A missing id becomes an empty string; duration is cut to whole seconds and
                    // is 0 when missing.
                    Program(it.text("id") ?: "", it.text("title"), it.date("startTime"), it.date("endTime"),
                        it.number("duration")?.toLong() ?: 0L)
                },
            )
        }
    }
}
