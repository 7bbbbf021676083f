/*
 * Lays out the profile picker as one list: a header, one row per consumer profile held in the app
 * session, an add item while fewer than five profiles exist, and a footer. Layout resource ids
 * double as view types, so getItemViewType picks a layout by position and onCreateViewHolder
 * inflates it and wraps it in the matching holder. manageMode is shared state, read at bind time
 * and inside click handlers, and ProfileClickListener flips it and rebinds. Selections are
 * reported through the constructor's callbacks.
 */
package app.profiles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.phone.android.R
import images.loadImageUrl

class ProfilesAdapter(
        val profileSelected: (profileUid: String) -> Unit,
        val addProfileSelected: () -> Unit,
        val editProfileSelected: (profile: ConsumerProfile) -> Unit,
        val modeSwitched: (manageMode: Boolean) -> Unit,
        var manageMode: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        val app = OnDemandApp.instance
        // Header, profiles, an "add profile" item while fewer than 5 profiles exist, footer
        val freeSpace = if (app.session().getConsumerProfiles().size < 5) 1 else 0
        // With 3 profiles: 3 + header + add item + footer = 6 items; with 5 profiles the add slot
        // drops, giving 5 + 1 + 0 + 1 = 7.
        return app.session().getConsumerProfiles().size + 1 + freeSpace + 1
    }

    /**
     * The footer test runs before the add-item test, so position itemCount - 2 is the add item
     * only when one exists. With 3 profiles (6 items): 0 header, 1-3 content, 4 add, 5 footer.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> R.layout.view_profile_header_item
            position == itemCount - 1 -> R.layout.view_profile_footer_item
            position == itemCount - 2 && OnDemandApp.instance.session().getConsumerProfiles().size < 5 -> R.layout.view_profile_plus_item
            else -> R.layout.view_profile_content_item
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProfileHeaderViewHolder) {
            val manageMode = manageMode
            val title = if (manageMode) R.string.manage_profiles else R.string.who_s_watching
            (holder.itemView as? TextView)?.setText(title)
        } else if (holder is ProfileContentViewHolder) {
            // Content rows start at position 1 because the header occupies position 0, hence the
            // minus one.
            val profile = OnDemandApp.instance.session().getConsumerProfiles()[position - 1]
            val manageMode = manageMode
            holder.nameView.text = profile.firstName
            val iconUrl = profile.iconImage
            val imageView = holder.iconView
            // A missing or blank icon source is only logged, and no image load is started for this
            // row.
            if (iconUrl?.src.isNullOrBlank()) {
                Logger.e("iconUrl is null, firstName=${profile.firstName}")
            } else {
                imageView.loadImageUrl(profile.iconImage?.src)
            }
            holder.editView.visibility = if (manageMode) View.VISIBLE else View.GONE
            // Half alpha dims the icon in manage mode, alongside the visible edit icon.
            imageView.alpha = if (manageMode) 0.5f else 1f

            holder.itemView.setOnClickListener {
                // Reads this.manageMode at click time rather than the local copy taken at bind
                // time, so the current mode decides between editing and selecting.
                if (this.manageMode) editProfileSelected(profile) else profileSelected(profile.id)
            }
        } else if (holder is ProfilePlusViewHolder) {
            holder.itemView.setOnClickListener(ProfileClickListener(this, 0))
        } else if (holder is ProfileFooterViewHolder) {
            holder.manageView.setOnClickListener(ProfileClickListener(this, 1))
            // Done also passes a non-zero action, so, like manage, it toggles the mode.
            holder.doneButton.setOnClickListener(ProfileClickListener(this, 2))

            val manageMode = manageMode
            holder.doneButton.visibility = if (manageMode) View.VISIBLE else View.GONE
            holder.manageView.visibility = if (!manageMode) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType is a layout id from getItemViewType, so it can be inflated directly;
        // attachToRoot is false so RecyclerView attaches the view itself.
        val view = inflater.inflate(viewType, parent, false)
        if (viewType == R.layout.view_profile_header_item)
            return ProfileHeaderViewHolder(view)
        if (viewType == R.layout.view_profile_plus_item)
            return ProfilePlusViewHolder(view)
        if (viewType == R.layout.view_profile_footer_item)
            return ProfileFooterViewHolder(view)

        // Any other view type falls through to a profile content row.
        return ProfileContentViewHolder(view)
    }
}
