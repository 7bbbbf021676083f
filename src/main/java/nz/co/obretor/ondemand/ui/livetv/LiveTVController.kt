/*
 * Shows the live channels from LiveTVModel in a vertical RecyclerView, with at most one channel's
 * detail open at a time. onCreateView builds the adapter and observes the model's channel and
 * error data. It asks for a refresh only when the model holds no list yet, so a recreated view
 * reuses the loaded channels. The adapter reads and sets model.expandedChannelId, so the open row
 * outlives the view. Programme rows open a dialog through showProgramme, and the watch button
 * posts a navigation event on the app's event bus.
 */
package nz.co.obretor.ondemand.ui.livetv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welveza.core4.conductor.mvvm.lifecycle.LifecycleController
import dialogs.EpgDetailDialog
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.phone.android.R

/**
 * The Live TV tab: the channels with what each plays now; a tap on a channel opens its detail,
 * the day's schedule (a programme's detail on a tap), and its watch button plays the channel.
 */
class LiveTVController @JvmOverloads constructor(args: Bundle = Bundle()) : LifecycleController(args) {

    /**
     * Fetched on first use through viewModelProvider(). The adapter reads and writes its
     * expandedChannelId.
     */
    val model: LiveTVModel by lazy { viewModelProvider().get(LiveTVModel::class.java) }

    /**
     * Held only while a view exists: set in onCreateView and cleared in onDestroyView.
     */
    private var adapter: ChannelAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val root = inflater.inflate(R.layout.controller_live_tv, container, false)
        val channelAdapter = ChannelAdapter()
        adapter = channelAdapter
        root.findViewById<RecyclerView>(R.id.live_tv_channels).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = channelAdapter
        }
        val errorView = root.findViewById<View>(R.id.live_tv_error)
        // Each new list replaces the adapter's list, and its setter redraws every row.
        model.channels.observe(this) { channelAdapter.channels = it }
        // A successful refresh sets error back to null, which hides the error view again.
        model.error.observe(this) { errorView.visibility = if (it != null) View.VISIBLE else View.GONE }
        // Loads only when no list has been delivered yet, so coming back to the tab does not
        // reload.
        if (model.channels.value == null) {
            model.refresh(inflater.context)
        }
        return root
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // The RecyclerView is gone, so the adapter created for it is dropped too.
        adapter = null
    }

    private fun showProgramme(programme: Programme) {
        // The dialog needs a FragmentActivity's supportFragmentManager; without one, nothing is
        // shown.
        val host = activity as? FragmentActivity ?: return
        // The dialog gets a link whose href is the programme's id, passed under "arg_belt_item".
        val link = ContentLink().apply { href = programme.id }
        EpgDetailDialog().apply { arguments = bundleOf("arg_belt_item" to link) }
            .show(host.supportFragmentManager, "epg_detail")
    }

    private inner class ChannelAdapter : RecyclerView.Adapter<ChannelHolder>() {
        /**
         * Any new list redraws all rows, because the expanded row may have moved.
         */
        var channels: List<Channel> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = channels.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ChannelHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_live_channel, parent, false))

        override fun onBindViewHolder(holder: ChannelHolder, position: Int) {
            val channel = channels[position]
            val now = OnDemandApp.instance.getCurrentTime()
            // The schedule's programme at the app's current time comes first. programmeNowPlaying
            // is used when there is no schedule or it returns null.
            val playing = channel.schedule?.getPlayingProgramme(now) ?: channel.programmeNowPlaying
            holder.name.text = channel.title
            // Missing parts are dropped, so timeSlot "8:00" and title "News" give "8:00  News",
            // and a title alone gives just "News". With nothing playing, the text is null.
            holder.nowPlaying.text = playing?.let { listOfNotNull(it.timeSlot, it.title).joinToString("  ") }
            val expanded = channel.id == model.expandedChannelId
            holder.detail.visibility = if (expanded) View.VISIBLE else View.GONE
            if (expanded) {
                holder.synopsis.text = playing?.synopsis
                // The rest of the day: what plays now and what follows; a tap shows a programme's
                // detail.
                holder.schedule.removeAllViews()
                // Rows are cleared first because a recycled holder keeps the previous channel's
                // rows. Ids are taken in programOrder, and ids with no programme are skipped. A
                // programme is kept when its offTime is after now or it has no offTime: one ending
                // at 9:00 is dropped at 9:30.
                channel.schedule?.programOrder.orEmpty()
                    .mapNotNull { channel.schedule?.getProgramme(it) }
                    .filter { it.offTime?.after(now) != false }
                    .forEach { programme ->
                        val row = LayoutInflater.from(holder.itemView.context).inflate(R.layout.view_live_programme, holder.schedule, false) as TextView
                        row.text = listOfNotNull(programme.timeSlot, programme.title).joinToString("  ")
                        row.setOnClickListener { showProgramme(programme) }
                        holder.schedule.addView(row)
                    }
            }
            holder.itemView.setOnClickListener {
                // A tap collapses the open row, or opens this one and closes any other. Every row
                // is redrawn so the previously open row also collapses.
                model.expandedChannelId = if (expanded) null else channel.id
                notifyDataSetChanged()
            }
            holder.watch.setOnClickListener {
                // Posts a navigation event for the channel itself, with no source screen.
                OnDemandApp.instance.eventBus().post(NavigateEvent.fromMediaItem(channel, null))
            }
        }
    }

    /**
     * Looks up the row's views once, so binding does not search for them each time.
     */
    private class ChannelHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.live_channel_name)
        val nowPlaying: TextView = view.findViewById(R.id.live_channel_now_playing)
        val detail: View = view.findViewById(R.id.live_channel_detail)
        val synopsis: TextView = view.findViewById(R.id.live_channel_synopsis)
        val schedule: ViewGroup = view.findViewById(R.id.live_channel_schedule)
        val watch: View = view.findViewById(R.id.live_channel_watch)
    }
}
