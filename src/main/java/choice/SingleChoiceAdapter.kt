/*
 * Shows an array of strings as a single-choice list where only the row at selectedIndex shows its
 * icon. Each bound row gets a kind-0 DialogClickListener. On a click, that listener writes the
 * position into selectedIndex, calls the callback and rebinds all rows. The selected row also
 * takes focus on its first bind.
 */
package choice

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util2.inflateView
import nz.co.obretor.ondemand.common.R

internal class SingleChoiceAdapter(private val items: Array<String>, var selectedIndex: Int = 0, val callback: SelectionCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var focused = false

    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Each position has its own view type, so a row is never recycled into another position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SingleChoiceViewHolder

        if (items.isEmpty() || position < 0 || position >= items.size) return

        val item = items[position]
        val selected = selectedIndex == position

        viewHolder.title.text = item

        val isVisible: Int = if (selected) View.VISIBLE else View.GONE
        viewHolder.icon.visibility = isVisible

        // The focused flag limits this to the selected row's first bind. The focus request is then
        // repeated 300 ms later through postDelayed.
        if (!focused && selectedIndex == position) {
            viewHolder.itemView.requestFocus()
            viewHolder.itemView.postDelayed({ viewHolder.itemView.requestFocus() }, 300)
            focused = true
        }

        val listener = DialogClickListener(this, position, 0)
        viewHolder.itemView.setOnClickListener(listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflateView(R.layout.dialog_single_choice_item_new)
        view.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            view.isSelected = hasFocus
        }
        return SingleChoiceViewHolder(view)
    }
}
