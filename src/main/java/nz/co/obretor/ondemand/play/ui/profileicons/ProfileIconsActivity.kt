package nz.co.obretor.ondemand.play.ui.profileicons

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import images.loadImageUrl
import nz.co.obretor.ondemand.common.model.ProfileIcon
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import profileicon.HeaderViewHolder
import profileicon.IconViewHolder

/**
 * The icon picker: a grid of the icons handed over in "RESULT_PROFILE_ICON", the one in
 * "INTENT_SELECTED_PROFILE_ICON_ID" marked. Tapping an icon returns its id under
 * "INTENT_SELECTED_PROFILE_ICON_ID".
 *
 * The grid is bound here because profileicon.ProfileIconAdapter is out of the build (its
 * FavouriteAnimationTask needs PageLoader and the hero view items).
 */
class ProfileIconsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_icons)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val icons = intent.getSerializableExtra("RESULT_PROFILE_ICON") as? List<ProfileIcon> ?: emptyList()
        val selectedId = intent.getStringExtra("INTENT_SELECTED_PROFILE_ICON_ID")
        val layoutManager = GridLayoutManager(this, SPAN_COUNT)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) = if (position == 0) SPAN_COUNT else 1
        }
        val list = findViewById<RecyclerView>(R.id.profile_icons_list)
        list.layoutManager = layoutManager
        list.adapter = IconsAdapter(icons, selectedId)
    }

    private fun iconSelected(icon: ProfileIcon) {
        setResult(Activity.RESULT_OK, Intent().putExtra("INTENT_SELECTED_PROFILE_ICON_ID", icon.iconId))
        finish()
    }

    private inner class IconsAdapter(
            val icons: List<ProfileIcon>,
            val selectedId: String?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = icons.size + 1

        override fun getItemViewType(position: Int) =
                if (position == 0) R.layout.view_profile_icons_header_item else R.layout.view_profile_icon_item

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return if (viewType == R.layout.view_profile_icon_item) IconViewHolder(view) else HeaderViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder !is IconViewHolder) return
            val icon = icons[position - 1]
            holder.iconImage.loadImageUrl(icon.iconImageUrl)
            holder.itemView.setBackgroundResource(if (icon.iconId == selectedId) R.drawable.bg_selected_icon else 0)
            holder.itemView.setOnClickListener { iconSelected(icon) }
        }
    }

    companion object {
        private const val SPAN_COUNT = 4
    }
}
