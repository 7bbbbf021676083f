/*
 * Renders the collection's tab strip as a RecyclerView header item. Binding creates one tab per
 * entry in collection.lists and selects the tab whose href matches the listener's currentHref.
 * Later selections are forwarded to the listener as that list's href.
 */
package ondemand.showtabs

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.inflateView
import com.github.chuross.recyclerviewadapters.ViewItem
import com.google.android.material.tabs.TabLayout
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowVideoCollection
import nz.co.obretor.ondemand.phone.android.R

class ShowVideoTabHeaderItem(context: Context, private val collection: ShowVideoCollection, private val listener: TabSelectionListener?): ViewItem(context, R.layout.view_show_video_collection_header){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder 
    {
        val holder = super.onCreateViewHolder(parent, viewType)
        val dlt = collection.defaultVideoListTab
        if(dlt?.getLabel() != null) {
            collection.lists
        }
        return holder
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // If the item view is not a TabLayout, binding stops after the base bind.
        val tabLayout = holder.itemView as? TabLayout ?: return
    
        val tabs = collection.lists ?: emptyList()

        // Tabs are created only on the first bind. Later binds reuse the existing tabs and refresh
        // only the selection and the listener.
        if(tabLayout.tabCount == 0) {
            tabs.forEach { tab ->
                val view = tabLayout.inflateView(R.layout.view_show_video_collection_header_item)
                if(view is android.widget.TextView) {
                    view.setText(tab.label);
                    tabLayout.addTab(tabLayout.newTab().setCustomView(view))
                }
            }
        }

        tabs.forEachIndexed { i, tab ->
            if(tab.href == listener?.currentHref()) {
                // The posted select runs after the listener below is attached, so it may reach
                // TabSelectionListener.select. loadList returns early when that href is already
                // shown.
                holder.itemView.post { tabLayout.getTabAt(i)?.select() }
            }
        }


        // Clearing first keeps a rebind from stacking a second selection listener on the same
        // TabLayout.
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                val position = tab.position
                // The tab position is used as an index into collection.lists, which matches only
                // while every list produced a tab.
                val href = collection.lists?.get(position)?.href

                href?.let {
                    listener?.select(it)
                }
            }
        })
        tabLayout.tabGravity = TabLayout.GRAVITY_START
    }
}
