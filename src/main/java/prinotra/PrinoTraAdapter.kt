/*
 * Renders a PrinoTraList module as a vertical list of sections. Each row shows the section name
 * above a horizontal belt of that section's items. onCreateViewHolder builds rows in code with ids
 * from ViewIds, and PrinoTraViewHolder finds them again. onBindViewHolder then fills each row and
 * hands its section to a VeltaRioModuleAdapter. One PrinoTraPresenter, built from the module and
 * the parent tracker, is shared by every holder.
 */
package prinotra

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.presenter.AnalyticsTracker
import com.github.chuross.recyclerviewadapters.ItemAdapter
import decoration.SpacingItemDecoration
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.PrinoTraList
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.views.adapters.veltario.VeltaRioModuleAdapter
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textView
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper

class PrinoTraAdapter(
        context: Context,
        module: PrinoTraList,
        parentPresenter: AnalyticsTracker
) : ItemAdapter<Any, RecyclerView.ViewHolder>(context) {

    /**
     * Every holder receives this same presenter, which each belt passes on to
     * VeltaRioModuleAdapter.
     */
    private val presenter = PrinoTraPresenter(module, parentPresenter)
    override fun get(position: Int): Any {
        // Casts without a check, so a module that is not a PrinoTraList throws here.
        return (presenter.module as PrinoTraList).sections[position]
    }

    override fun getAdapterId(): Int {
        return 8
    }

    override fun getItemCount(): Int {
        // Zero items when the module is not a PrinoTraList or its sections are null.
        return (presenter.module as? PrinoTraList)?.sections?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // All rows share view type 4, so any holder can be recycled for any section.
        return 4
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as PrinoTraViewHolder

        val section = (presenter.module as PrinoTraList).sections[position]
        vh.titleView.text = section.name
        with(vh.beltView) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(vh.itemView.context, LinearLayoutManager.HORIZONTAL, false)
            // Holders are reused, so the check keeps a rebind from stacking another spacing
            // decoration onto the same belt.
            if (itemDecorationCount == 0) {
                addItemDecoration(SpacingItemDecoration(vh.itemView.context, R.dimen.padding_less))
            }
            // A new adapter is made on each bind and replaces the section the recycled belt showed
            // before.
            adapter = VeltaRioModuleAdapter(vh.itemView.context, section, vh.presenter)
            GravitySnapHelper(Gravity.START).attachToRecyclerView(this)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // The row is built in code with Anko rather than inflated from XML.
        val ui = AnkoContext.create(viewGroup.context, viewGroup)
        val view = with(ui) {
            linearLayout {
                // Set the layout to be match parent horizontally
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                val padding = dip(12)
                // Only the top padding becomes 12 dp; the other sides keep their current padding.
                setPadding(paddingLeft, padding, paddingRight, paddingBottom)

                orientation = LinearLayout.VERTICAL

                textView {
                    // These ids let PrinoTraViewHolder find the title and the belt.
                    id = ViewIds.titleId
                    textSize = 22f
                    typeface = Typeface.createFromAsset(context.assets, "fonts/blacksans-bold.ttf")
                    setTextColor(Color.WHITE)
                }.lparams {
                    leftMargin = dimen(R.dimen.edge_inset)
                    bottomMargin = dip(8)
                }

                recyclerView {
                    id = ViewIds.beltId
                    // The belt fills the row's width and wraps its height to its content.
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
        }
        return PrinoTraViewHolder(view, presenter)
    }
}
