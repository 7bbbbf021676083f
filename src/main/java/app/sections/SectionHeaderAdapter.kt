/*
 * Renders a SectionModuleList as a TabLayout of labelled icon tabs and reports tab choices to a
 * SectionListener. Each bind styles the strip with a rounded outline and thin grey dividers. Tabs
 * are built only while the strip is empty, and the current choice is recorded in
 * selectedSectionHref. The bind then attaches the tab listener and calls onSectionReady 100 ms
 * later. The selected tab shows at full opacity and the others at 0.45. Reselections and quick
 * repeat taps are screened through a position and timestamp held in the companion, which every
 * instance shares.
 */
package app.sections

import android.content.Context
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.util2.inflateView
import com.github.chuross.recyclerviewadapters.ViewItem
import com.google.android.material.tabs.TabLayout
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.play.model.embedded.SectionModule
import nz.co.obretor.ondemand.play.model.embedded.SectionType
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.SectionModuleList
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import nz.co.obretor.ondemand.phone.android.R
import java.util.Date

class SectionHeaderAdapter(
        context: Context,
        private val sectionModuleList: SectionModuleList,
        private val listener: SectionListener?
) : ViewItem(context, R.layout.view_section_header) {
    /**
     * On the first build this is the default section href; on later binds it is the href tagged on
     * the currently selected tab.
     */
    var selectedSectionHref: String? = null

    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {

        override fun onTabReselected(tab: TabLayout.Tab?) {
            val position: Int = tab?.position ?: 0
            // Only refreshes the repeat-tap timing; the result is ignored, so a reselection is
            // never reported.
            isRepeatSelection(this@SectionHeaderAdapter, position)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.customView?.alpha = 0.45f
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (tab == null) return

            // A second selection of the same position within 500 ms neither changes opacity nor
            // notifies the listener.
            if (isRepeatSelection(this@SectionHeaderAdapter, tab.position)) return

            tab.customView?.alpha = 1f

            // The tag is the ContentLink attached when the tab was created during bind.
            val link: ContentLink? = tab.tag as? ContentLink
            if (link != null) {
                listener?.onSectionSelected(link.href)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val view = holder.itemView as? TabLayout
                ?: return

        view.clipToOutline = true
        view.outlineProvider = RoundedOutlineProvider()

        val layout = view.getChildAt(0)
        if (layout is LinearLayout) {
            layout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            val drawable = GradientDrawable()
            drawable.setColor(ContextCompat.getColor(context, R.color.Grey_11))
            // Gives the divider a 2 by 1 pixel intrinsic size, so a narrow line separates adjacent
            // tabs.
            drawable.setSize(2, 1)
            layout.dividerDrawable = drawable
        }

        if (sectionModuleList.sections == null) return

        // Building only into an empty strip keeps a rebound view from getting duplicate tabs.
        if (view.tabCount == 0) {
            // generate tabs with section links
            sectionModuleList.sections!!.forEach { link ->
                val module = MediaDataService.shared.getMediaItem(link.href) as? SectionModule
                val type = module?.sectionType
                // Sections with no label, or whose href does not resolve to a SectionModule with a
                // type, get no tab.
                if (link.label != null && type != null) {
                    val isSelected = link.href == sectionModuleList.defaultSectionHref
                    val icon = when (type) {
                        SectionType.episodes -> R.drawable.ic_show_tab_episodes_active
                        SectionType.similarContent -> R.drawable.ic_show_tab_similar_active
                        SectionType.extras -> R.drawable.ic_tab_show_trailers_active
                    }
                    val tab = view.inflateView(R.layout.tablayout_section_tab) as TextView
                    tab.text = link.label
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, icon), null, null)
                    // Only the default section starts at full opacity.
                    tab.alpha = if (isSelected) 1f else 0.45f
                    view.addTab(view.newTab().setCustomView(tab).setTag(link))
                }
            }
            selectedSectionHref = sectionModuleList.defaultSectionHref
        } else {
            selectedSectionHref = (view.getTabAt(view.selectedTabPosition)?.tag as? ContentLink)?.href
        }

        view.addOnTabSelectedListener(tabSelectedListener)

        // Delayed so the listener hears about the selection after the bind has finished.
        view.postDelayed({
            listener?.onSectionReady(this@SectionHeaderAdapter)
        }, 100)
    }

    class RoundedOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            // Clips to the full view bounds with the small card radius; if the view is null, the
            // size and radius fall back to 0.
            outline?.setRoundRect(0, 0,
                    (view?.width ?: 0), (view?.height ?: 0),
                    (view?.resources?.getDimension(R.dimen.small_card_radius)) ?: 0f)
        }
    }

    companion object {

        /**
         * Companion state, so a tap on one header affects repeat detection for every other
         * instance.
         */
        private var lastTabPosition: Int = 0
        private var lastTabSelectionTime: Long = 0

        /**
         * Example: a tap on position 2 at t=1000 differs from the last position, so it is recorded
         * and returns false. Another tap on 2 at t=1300 has a stored time above 0 and a 300 ms
         * gap, so it returns true. A further tap at t=2000 is 700 ms after the last, so it returns
         * false. The first tap on position 0 sees a stored time of 0 and also returns false.
         */
        private fun isRepeatSelection(adapter: SectionHeaderAdapter, position: Int): Boolean {
            var selectionTime: Long
            synchronized(adapter) {
                if (position == lastTabPosition) {
                    selectionTime = lastTabSelectionTime
                    lastTabSelectionTime = Date().time
                    return selectionTime > 0 && lastTabSelectionTime - selectionTime < 500
                } else {
                    lastTabPosition = position
                    lastTabSelectionTime = Date().time
                }
            }
            return false
        }
    }
}
