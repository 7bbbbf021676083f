/*
 * Builds a strip of section tabs for a movie header row and passes the chosen section hrefs to a
 * SectionTabListener. The first bind of a holder reorders the sections when similarFirst is set,
 * adds a tab for each section that resolves to a SectionModule with a label and type, and selects
 * the initial href. In place of an Episodes tab it may show a notice. Later binds only read back
 * the selected tab's href. Selects and reselects go through a shared rapid-reselect guard in the
 * companion object, and about 100 ms after each bind the listener is told the header is laid out.
 */
package app.ui.movies

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.util2.inflateView

import com.github.chuross.recyclerviewadapters.ViewItem
import com.google.android.material.tabs.TabLayout

import java.util.Date

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.embedded.SectionModule
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.RichTextModule
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.SectionModuleList
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import nz.co.obretor.ondemand.phone.android.R

class MovieSectionHeaderItem(
    context: Context,
    private val sectionModules: SectionModuleList,
    private val sectionTabListener: SectionTabListener?,
    private val similarFirst: Boolean,
) : ViewItem(context, R.layout.view_movie_section_header) {
    private val tabListener =
        object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // The call only updates the guard's shared index and time, since the reselect does
                // nothing further either way. A null tab counts as index 0.
                if (isRapidReselect(this@MovieSectionHeaderItem, tab?.position ?: 0)) {
                    return
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) return

                // A select of the same index within 500 ms of the last hit is dropped before any
                // alpha or listener change.
                if (isRapidReselect(this@MovieSectionHeaderItem, tab.position)) {
                    return
                }

                // A selected tab is drawn opaque, and onTabUnselected dims the tab it leaves to
                // 0.45.
                tab.customView?.alpha = 1f

                // Tags hold the section hrefs set during bind, and a tab without a String tag
                // stops here.
                val href = (tab.tag as? String) ?: return
                sectionTabListener?.onTabSelected(href)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.alpha = 0.45f
            }
        }

    /**
     * Set on each bind, either to the initial href or to the tag of the tab already selected. It
     * may be null.
     */
    var selectedHref: String? = null

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        super.onBindViewHolder(holder, position)
        val tvUnavailable = holder.itemView.findViewById<TextView>(R.id.tv_unavailable)

        val tabLayout = holder.itemView.findViewById<TabLayout>(R.id.tl_section_tabs)

        // With no section list, no tabs are built and neither the tab listener nor the layout
        // callback is registered.
        if (sectionModules.sections == null) return

        // Tabs are built only while the layout has none, so rebinding a holder that already has
        // tabs keeps them and their selection.
        if (tabLayout.tabCount == 0) {
            val rawSections = sectionModules.sections.orEmpty().toMutableList()
            val desiredInitialHref =
                if (similarFirst) {
                    // For example, [Episodes, Trailers, Similar] becomes [Similar, Episodes,
                    // Trailers]. An index of 0 needs no move, and -1 (no Similar section) fails
                    // the > 0 test.
                    val similarIndex = rawSections.indexOfFirst { section -> section.label == "Similar" }
                    if (similarIndex > 0) {
                        val moved = rawSections.removeAt(similarIndex)
                        rawSections.add(0, moved)
                    }
                    // The Episodes tab is always skipped below when similarFirst holds, so the
                    // initial href must come from a section other than Episodes.
                    val hasEpisodeSection = rawSections.any { section -> section.label == "Episodes" }
                    if (hasEpisodeSection) {
                        rawSections.firstOrNull { section -> section.label != "Episodes" }?.href
                    } else {
                        rawSections.firstOrNull()?.href
                    }
                } else {
                    sectionModules.defaultSectionHref
                }
            val hasEpisodeSection = rawSections.any { section -> section.label == "Episodes" }
            for (cl in rawSections) {
                // A section that does not resolve to a SectionModule, or that lacks a label or
                // sectionType, gets no tab.
                val section = (MediaDataService.shared.getMediaItem(cl.href) as? SectionModule)
                val label = cl.label
                val sectionType = section?.sectionType
                if (label != null && sectionType != null) {
                    // With no Episodes section the notice is hidden. Otherwise only the Episodes
                    // entry decides the notice.
                    if (!hasEpisodeSection) {
                        tvUnavailable.visibility = View.GONE
                    } else if (cl.label == "Episodes") {
                        // The first RichTextModule in the Episodes main slot supplies the notice
                        // text.
                        val annotation =
                            section
                                ?.layout
                                ?.mainSlot
                                ?.modules
                                ?.firstOrNull { module -> module is RichTextModule } as? RichTextModule
                        if (annotation != null) {
                            // Suppressing notices hides the text, but the Episodes tab is still
                            // skipped because the annotation is non-null.
                            if (!OnDemandApp.instance.suppressNotices) {
                                tvUnavailable.text = annotation.plainText ?: ""
                                tvUnavailable.visibility = View.VISIBLE
                            } else {
                                tvUnavailable.visibility = View.GONE
                            }
                        } else {
                            tvUnavailable.visibility = View.GONE
                        }

                        // No tab for episodes when similar content leads or a notice is shown instead
                        if (similarFirst || annotation != null) {
                            continue
                        }
                    }

                    val tab =
                        tabLayout.newTab().apply {
                            customView = (tabLayout.inflateView(R.layout.tablayout_movie_section_tab) as TextView).apply {
                                text = cl.label
                            }
                            // The href tag is what the tab listener and later binds read back.
                            tag = cl.href
                        }
                    tabLayout.addTab(tab)
                    // Only the tab whose href matches the initial choice is selected and made
                    // opaque.
                    if (cl.href == desiredInitialHref) {
                        tabLayout.selectTab(tab)
                        tab.customView?.alpha = 1f
                    } else {
                        tab.customView?.alpha = 0.45f
                    }
                }
            }
            // Recorded even when no added tab carries this href.
            selectedHref = desiredInitialHref
        } else {
            val selectedTab = tabLayout.getTabAt(tabLayout.selectedTabPosition)
            selectedHref = selectedTab?.tag as? String
        }

        // Registered after the tabs are built, so the initial selection does not reach
        // sectionTabListener.
        tabLayout.addOnTabSelectedListener(tabListener)
        // Runs about 100 ms after bind on the tab layout's thread and passes this item to the
        // listener.
        tabLayout.postDelayed({
            sectionTabListener?.onHeaderLaidOut(this)
        }, 100)
    }

    companion object {
        /**
         * Shared by every header item. A time of 0 means no hit has been recorded yet.
         */
        private var lastTabSelectTime = 0L
        private var lastTabIndex = 0

        // True when the same tab is hit again within 500 ms of the previous hit.
        fun isRapidReselect(
            item: MovieSectionHeaderItem,
            tabIndex: Int,
        ): Boolean {
            synchronized(item) {
                if (tabIndex != lastTabIndex) {
                    lastTabIndex = tabIndex
                    lastTabSelectTime = Date().time
                    return false
                } else {
                    val previousSelectTime = lastTabSelectTime
                    val currentTime = Date().time
                    lastTabSelectTime = currentTime
                    // For example, hits on tab 2 at 1000 ms and 1300 ms give 300 < 500, so true. A
                    // third hit at 1900 ms is measured from 1300 ms, because the time updates even
                    // when true is returned, giving 600 and false.
                    if (previousSelectTime > 0 && currentTime - previousSelectTime < 500L) {
                        return true
                    }
                    return false
                }
            }
        }
    }
}
