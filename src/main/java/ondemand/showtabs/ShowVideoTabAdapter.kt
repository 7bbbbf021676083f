/*
 * Composes a show's video collection as an optional tab-header item followed by exactly one
 * ShowVideoAdapter for the selected list. init picks the starting href, in order from a season, a
 * saved bundle value or the default tab, and calls loadList. loadList shows a cached list
 * directly. Otherwise it requests the list and lets ShowVideoListObserver store it and call
 * loadList again with force. The loading flag is shared with that observer and stops a second
 * request for an uncached list while one is still pending.
 */
package ondemand.showtabs

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.showvideo2.ShowVideoAdapter
import com.github.chuross.recyclerviewadapters.CompositeRecyclerAdapter
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowVideoCollection
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import io.reactivex.android.schedulers.AndroidSchedulers

class ShowVideoTabAdapter(val context: Context, val collection: ShowVideoCollection, bundle: Bundle?, season: String? = null): CompositeRecyclerAdapter() {
    private val itemsByHref: MutableMap<String, ShowVideoAdapter> = mutableMapOf()
    private var currentItem: ShowVideoAdapter? = null
    var loading = false;
    var selectedHref: String? = null

    init {
        selectedHref = collection.defaultListHref

        // The tab header is added only when the default tab has a label; otherwise just the list
        // is shown.
        if (collection.defaultVideoListTab?.label != null) {
            add(ShowVideoTabHeaderItem(context, collection, object: TabSelectionListener {
                override fun select(tabHref: String) {
                    loadList(tabHref)
                    selectedHref = tabHref
                }

                override fun currentHref(): String? {
                    return selectedHref;
                }
            }));
        }

        var href: String? = null

        // The season is honoured only on a fresh creation (bundle is null). An unknown season
        // leaves href null, which falls through to the default tab.
        if(bundle == null && season != null && season.isNotEmpty()) {
            // check for valid season
            href = collection.getSeasonHref(season)
        }
        if(href == null) { 
            val defaultTab = collection.defaultVideoListTab;
            if(defaultTab != null) {
                val defaultHref = defaultTab.href;

                if(defaultHref != null) {
                    // check to see if we have a bundle (ie possibly a saved state)
                    href = if(bundle != null) {
                        // The bundle is keyed by the default href itself. A saved value replaces
                        // the default, and a missing key returns the default.
                        bundle.getString(defaultHref, defaultHref) ?: defaultHref;
                    } else {
                        defaultHref;
                    }
                }
            }
        }
        
        if(href != null) {
            loadList(href);
            selectedHref = href;
        }
    }

    override fun getAdapterId(): Int {
        return 12;
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {

        super.onAttachedToRecyclerView(recyclerView)
        try {

            // Scrolls to the collection's default list index only when it is nonzero.
            if (collection.defaultListIndex() != 0) {
                val attachedRv = getAttachedRecyclerView()
                attachedRv?.scrollToPosition(collection.defaultListIndex())
            }
        } catch (ex: Exception) {

        }

    }

    /**
     * The lock is the adapter instance, so calls from the tab listener and from the observer run
     * one at a time.
     */
    @Synchronized
    fun loadList(href: String, force: Boolean = false) {
        val list = collection.getShowVideoList(href)
        if (list == null) {
            // When a request is already pending this call only returns, and the observer's forced
            // call displays the list later.
            if (!loading) {
                loading = true;
                ServiceProvider2.getContentServiceBroker().apiService.getShowVideoList(href).observeOn(AndroidSchedulers.mainThread()).subscribe(ShowVideoListObserver(this, href))
            }
            return;
        }

        // A cached list with any item whose realize() is null is discarded and fetched again. The
        // loading check is not consulted here.
        if (!force && list.content.any({ it.realize() == null })) {
            // some items are unresolved: drop the cached list and fetch it again
            MediaDataService.shared.removeItem(href)
            itemsByHref.remove(href)
            loading = true;
            ServiceProvider2.getContentServiceBroker().apiService.getShowVideoList(href).observeOn(AndroidSchedulers.mainThread()).subscribe(ShowVideoListObserver(this, href))
            return;
        }

        val cachedAdapter = itemsByHref[href];
        // Selecting the href that is already displayed does nothing.
        if(cachedAdapter != null && cachedAdapter == currentItem)
            return;
        // Adapters are kept per href, so switching back to a tab reuses its adapter instead of
        // building a new one.
        val listAdapter = cachedAdapter ?: ShowVideoAdapter(context, list);
        itemsByHref[href] = listAdapter

        try {
            // The previous list is removed before the new one is added, so only one list follows
            // the header.
            if (currentItem != null)
                remove(currentItem!!)
        } catch(e: Exception){

        }
        add(listAdapter);
        currentItem = listAdapter;
    }
}
