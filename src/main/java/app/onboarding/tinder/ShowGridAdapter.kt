/*
 * Feeds the onboarding show grid from the items of the presenter's registerModule. The module is
 * read on every call rather than copied, so the grid reflects whatever module is current. Every
 * cell is a ShowViewHolder of a single view type.
 */
package app.onboarding.tinder

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util2.inflateView
import com.github.chuross.recyclerviewadapters.ItemAdapter
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.phone.android.R

class ShowGridAdapter(context: Context, private val presenter: TinderPresenter) : ItemAdapter<ContentLink, RecyclerView.ViewHolder>(context) {
    override fun getItemCount(): Int {
        // No module yields 0 cells; a module with 12 items yields 12.
        return presenter.registerModule?.items?.size ?: 0
    }

    override fun get(position: Int): ContentLink {
        // Without a module, an empty ContentLink is returned instead of throwing.
        val module = presenter.registerModule ?: return ContentLink()
        return module.items[position]
    }

    override fun getAdapterId(): Int {
        return 4
    }

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflateView(R.layout.view_tinder_show)
        return ShowViewHolder(view, presenter)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ShowViewHolder.
        val showViewHolder = holder as ShowViewHolder
        presenter.registerModule?.let {
            showViewHolder.bind(it.items[position])
        }
    }
}
