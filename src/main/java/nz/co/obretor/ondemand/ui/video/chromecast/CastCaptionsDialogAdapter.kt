package nz.co.obretor.ondemand.ui.video.chromecast

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util2.inflateView
import choice.DialogClickListener
import choice.SingleChoiceViewHolder
import nz.co.obretor.ondemand.common.R

/**
 * The rows of the cast controller's captions choice: "Off" and the media's text tracks, the one
 * shown now ticked. A row click hands its position to [onSelected].
 */
class CastCaptionsDialogAdapter(
    private val names: List<String>,
    private val selectedIndex: Int,
    private val onSelected: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        @JvmStatic
        fun onItemClicked(adapter: CastCaptionsDialogAdapter, position: Int, view: View) {
            adapter.onSelected(position)
        }
    }

    override fun getItemCount(): Int = names.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        SingleChoiceViewHolder(parent.inflateView(R.layout.dialog_single_choice_item_new))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SingleChoiceViewHolder
        viewHolder.title.text = names[position]
        viewHolder.icon.visibility = if (position == selectedIndex) View.VISIBLE else View.GONE
        viewHolder.itemView.setOnClickListener(DialogClickListener(this, position, 2))
    }
}
