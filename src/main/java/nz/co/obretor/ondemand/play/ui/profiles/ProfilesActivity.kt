/*
 * Loads the account's profiles into a grid and lets the user choose, add or edit one. onCreate
 * builds the adapter with four callbacks and the initial manage mode, sets up the grid and runs
 * the first load with the loading screen. The server result goes to ProfilesLoadCallback. Adding
 * or editing opens AddProfileActivity for a result, and a RESULT_OK coming back triggers a quiet
 * reload. Choosing a profile stores its id in the preferences before the screen closes.
 */
package nz.co.obretor.ondemand.play.ui.profiles

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.profiles.ProfilesAdapter
import app.profiles.ProfilesLoadCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.addprofile.AddProfileActivity
import nz.co.obretor.ondemand.ui.base.BaseActivity

/**
 * "Who's watching": the account's profiles in a grid, loaded from the server into the session.
 * Choosing one makes it the current profile; in manage mode a profile opens for editing; "+" adds
 * one. Coming back from adding, editing or deleting reloads the list.
 */
class ProfilesActivity : BaseActivity() {

    /**
     * Both fields are set in onCreate. The span lookup reads them each time it lays out a row.
     */
    lateinit var profilesAdapter: ProfilesAdapter
    lateinit var gridLayoutManager: GridLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profiles)
        // The callbacks, in order: choose a profile by id, add a profile, edit a profile, and
        // retitle the screen when manage mode changes. Manage mode starts from EXTRA_MANAGE_MODE,
        // which defaults to false.
        profilesAdapter = ProfilesAdapter(
                { id -> profileSelected(id) },
                { editProfile(null) },
                { profile: ConsumerProfile -> editProfile(profile.id) },
                { manageMode -> setTitle(if (manageMode) R.string.manage_profiles else R.string.who_s_watching) },
                intent.getBooleanExtra(EXTRA_MANAGE_MODE, false))
        gridLayoutManager = GridLayoutManager(this, spanCount())
        // the header and the footer take a whole row
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // itemCount is read at layout time, so the full-width last position follows each
            // reload. With 3 columns and 8 items, positions 0 and 7 take 3 spans each, and
            // positions 1 to 6 fill two rows.
            override fun getSpanSize(position: Int): Int =
                    if (position == 0 || position == profilesAdapter.itemCount - 1) gridLayoutManager.spanCount else 1
        }
        val list = findViewById<RecyclerView>(R.id.profiles_list)
        list.layoutManager = gridLayoutManager
        list.adapter = profilesAdapter
        loadProfiles(true)
    }

    /**
     * Only the first load passes true. Reloads after returning from AddProfileActivity keep the
     * current grid on screen while the request runs.
     */
    private fun loadProfiles(showLoading: Boolean) {
        if (showLoading) showLoadingScreen()
        ConsumerServiceBroker.instance.getConsumerProfiles()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProfilesLoadCallback(this, showLoading))
    }

    private fun profileSelected(profileId: String) {
        // The choice is stored before finishing, and the result carries no data.
        OnDemandApp.instance.preferences.currentProfileId = profileId
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun editProfile(profileId: String?) {
        val intent = Intent(this, AddProfileActivity::class.java)
        // A null id opens AddProfileActivity with no edit extra, which is the add path.
        profileId?.let { intent.putExtra(AddProfileActivity.EXTRA_EDIT_PROFILE_ID, it) }
        @Suppress("DEPRECATION")
        startActivityForResult(intent, REQUEST_EDIT_PROFILE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit or any other request code leaves the list as it is.
        if (requestCode == REQUEST_EDIT_PROFILE && resultCode == Activity.RESULT_OK) {
            loadProfiles(false)
        }
    }

    companion object {
        const val EXTRA_MANAGE_MODE = "extra_manage_mode"
        private const val REQUEST_EDIT_PROFILE = 2

        /** Profiles per row: more on a tablet or in landscape. */
        fun spanCount(): Int {
            val app = OnDemandApp.instance
            // Five columns on a tablet or in landscape, otherwise three.
            return if (app.isTablet || app.isLandscape()) 5 else 3
        }
    }
}
