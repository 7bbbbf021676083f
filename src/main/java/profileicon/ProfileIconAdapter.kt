/*
 * A RecyclerView adapter that lists profile icons under a single header row and reports taps
 * through the profileIconSelected callback. Position 0 is the header, so icon positions are offset
 * by one, and the row whose iconId equals selectedIconId gets a highlight background. A tap builds
 * a kind-0 FavouriteAnimationTask and posts it to the main thread, where it calls the callback.
 */
package profileicon

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import images.loadImageUrl

import com.orhanobut.logger.Logger

import text.StringUtils

import nz.co.obretor.ondemand.common.model.ProfileIcon
import nz.co.obretor.ondemand.phone.android.R

class ProfileIconAdapter(
        val profileIcons: MutableList<ProfileIcon>,
        var selectedIconId: String,
        val profileIconSelected: (selectedIcon: ProfileIcon) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds only the most recent tap's task; each click replaces it.
     */
    var animationTask: FavouriteAnimationTask? = null
    val handler = Handler(Looper.getMainLooper())

    /**
     * One extra slot is reserved for the header, so an empty list still shows one row.
     */
    override fun getItemCount(): Int = profileIcons.size + 1

    /**
     * Layout ids double as view types, which lets onCreateViewHolder inflate viewType directly.
     */
    override fun getItemViewType(position: Int): Int =
            if (position == 0) {
                R.layout.view_profile_icons_header_item
            } else {
                R.layout.view_profile_icon_item
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is IconViewHolder) return
        // Position 1 maps to index 0; header rows returned early above, so the index is never
        // negative.
        val profileIcon = profileIcons[position - 1]
        with(holder) {
            val iconUrl = profileIcon.iconImageUrl
            val isProfileIconSelected = selectedIconId == profileIcon.iconId
            if (iconUrl != null && !StringUtils.isEmpty(iconUrl)) {
                iconImage.loadImageUrl(iconUrl)
            } else {
                Logger.e("iconUrl is null")
            }
            // Passing 0 clears the background, which a recycled view needs so it doesn't keep
            // another icon's highlight.
            itemView.setBackgroundResource(if (isProfileIconSelected) R.drawable.bg_selected_icon else 0)

            holder.itemView.setOnClickListener {
                animationTask = FavouriteAnimationTask(this@ProfileIconAdapter, profileIcon, 0)
                animationTask?.let {
                    handler.post(it)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return with(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {
            when (viewType) {
                R.layout.view_profile_icon_item -> IconViewHolder(this)
                else -> HeaderViewHolder(this)
            }
        }
    }

}
