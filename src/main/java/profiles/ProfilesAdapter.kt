/*
 * RecyclerView adapter that lists the session's consumer profiles, plus a trailing add-profile
 * item while fewer than five exist. It reads the profile list from the session on every call
 * rather than keeping its own copy. It uses layout resource ids as view types, so creation can
 * inflate the type directly, and it hands clicks to the two callbacks given at construction.
 */
package profiles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.logger.Logger

import images.loadImageUrl

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.phone.android.R

internal class ProfilesAdapter(private val addProfileSelected: () -> Unit,
                      private val editProfileSelected: (ConsumerProfile) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // One extra "add profile" item while fewer than 5 profiles exist
    override fun getItemCount(): Int =
        OnDemandApp.instance.session().getConsumerProfiles().size +
            if (OnDemandApp.instance.session().getConsumerProfiles().size < 5) 1 else 0

    /**
     * Only the last position can be the add item. With 3 profiles, itemCount is 4 and position 3
     * gets the plus layout. With 5 profiles, position 4 is a profile row.
     */
    override fun getItemViewType(position: Int) = when (position) {
        itemCount - 1 -> if (OnDemandApp.instance.session().getConsumerProfiles().size < 5) R.layout.view_profile_plus_item
        else R.layout.view_profile_content_item
        else -> R.layout.view_profile_content_item
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ProfileViewHolder -> {
                // Position indexes the profile list directly, which holds because the add item is
                // only ever last.
                val profile = OnDemandApp.instance.session().getConsumerProfiles()[position]
                holder.nameText.text = profile.firstName

                val iconUrl = profile.iconImage?.src
                if (iconUrl.isNullOrBlank()) {
                    Logger.e("iconUrl is null, firstName=${profile.firstName}")
                } else {
                    holder.iconView.loadImageUrl(profile.iconImage?.src)
                }

                // The edit button stays hidden, and tapping the whole row edits instead.
                holder.editButton.visibility = View.GONE
                holder.itemView.setOnClickListener {
                    editProfileSelected(profile)
                }
            }

            is AddProfileViewHolder ->
                holder.itemView.setOnClickListener {
                    addProfileSelected()
                }

            else -> Logger.e("Unknown view holder type")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemView = layoutInflater.inflate(viewType, parent, false)
        return if (viewType == R.layout.view_profile_plus_item) {
            AddProfileViewHolder(itemView)
        } else {
            ProfileViewHolder(itemView)
        }
    }
}
