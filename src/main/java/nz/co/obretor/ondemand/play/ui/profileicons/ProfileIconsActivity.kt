/*
 * Builds the icon grid from the intent's extras and returns the tapped icon's id to the caller.
 * onCreate reads the icon list and the marked id, then wires a four-column grid whose first item
 * spans the full row. It hands iconSelected to ProfileIconAdapter as the tap callback, and that
 * callback sets RESULT_OK and finishes.
 */
package nz.co.obretor.ondemand.play.ui.profileicons

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.common.model.ProfileIcon
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import profileicon.ProfileIconAdapter

/**
 * The icon picker: a grid of the icons handed over in "RESULT_PROFILE_ICON", the one in
 * "INTENT_SELECTED_PROFILE_ICON_ID" marked, bound by [ProfileIconAdapter]. Tapping an icon returns
 * its id under "INTENT_SELECTED_PROFILE_ICON_ID".
 */
class ProfileIconsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_icons)
        // A missing extra, or one that is not a List, gives an empty grid. The element type is not
        // checked, so the cast needs the suppression.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val icons = intent.getSerializableExtra("RESULT_PROFILE_ICON") as? List<ProfileIcon> ?: emptyList()
        // This id may be null, and it reaches the adapter as orEmpty() below.
        val selectedId = intent.getStringExtra("INTENT_SELECTED_PROFILE_ICON_ID")
        val layoutManager = GridLayoutManager(this, SPAN_COUNT)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Position 0 takes all four spans and every other item takes one, so items 1 to 4
            // share the second row.
            override fun getSpanSize(position: Int) = if (position == 0) SPAN_COUNT else 1
        }
        val list = findViewById<RecyclerView>(R.id.profile_icons_list)
        list.layoutManager = layoutManager
        // The adapter gets a mutable copy of the icons and a reference to iconSelected.
        list.adapter = ProfileIconAdapter(icons.toMutableList(), selectedId.orEmpty(), ::iconSelected)
    }

    private fun iconSelected(icon: ProfileIcon) {
        setResult(Activity.RESULT_OK, Intent().putExtra("INTENT_SELECTED_PROFILE_ICON_ID", icon.iconId))
        finish()
    }

    companion object {
        private const val SPAN_COUNT = 4
    }
}
