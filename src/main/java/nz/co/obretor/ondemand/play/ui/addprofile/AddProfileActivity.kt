/*
 * onCreate finds the views and gives each spinner an adapter whose position 0 is a prompt. It
 * wires the listeners by action number, then fills the fields from the session's profile with the
 * requested id, or else starts a blank profile. The icon list then loads from the consumer
 * service, and selectedProfileIconId, shared by that load, the picker result and showSelectedIcon,
 * decides which icon is drawn. Each is...Invalid check returns its verdict and also sets or clears
 * the error shown on its field. The kids switch decides whether the kids spinner and the PG panel
 * appear.
 */
package nz.co.obretor.ondemand.play.ui.addprofile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Spinner
import app.profile.listeners.AddProfileClickListener
import app.profile.listeners.AddProfileFocusListener
import app.profile.listeners.AddProfileTouchListener
import app.profile.listeners.ProfileSpinnerAdapter
import images.loadImageUrl
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Calendar
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.common.model.ProfileIcon
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.widget.TextInputWidget

/**
 * Adds a profile to the account, or edits (and deletes) the one named by [EXTRA_EDIT_PROFILE_ID].
 * The form's controls are wired to the listeners in app.profile.listeners; saving goes through
 * AddProfileClickListener (action 2), which validates the form with the is...Invalid checks here.
 */
class AddProfileActivity : BaseActivity() {

    /**
     * Each lateinit view is set in onCreate right after setContentView; reading one before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var firstName: TextInputWidget
    lateinit var lastName: TextInputWidget
    lateinit var year: TextInputWidget
    lateinit var postCode: TextInputWidget
    lateinit var genderSpinner: Spinner
    lateinit var kidsShowSpinner: Spinner
    lateinit var kidsSwitch: CompoundButton
    lateinit var pgrPanel: View
    lateinit var pgrCheckboxImage: View
    /**
     * Each adapter's selectedPosition and hasError are kept by the spinner's item listener, and
     * for the kids adapter also by isContentInvalid.
     */
    lateinit var genderAdapter: ProfileSpinnerAdapter
    lateinit var kidsShowAdapter: ProfileSpinnerAdapter
    private lateinit var iconView: ImageView

    /** The profile being edited; null when adding one. */
    var editingProfile: ConsumerProfile? = null

    /** The icons a profile can pick, handed to the icon picker. */
    var profileIcons = ArrayList<ProfileIcon>()
    /**
     * Starts as the edited profile's icon, falls back to the first loaded icon, and is replaced by
     * the picker's result in onActivityResult.
     */
    var selectedProfileIconId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_profile)
        firstName = findViewById(R.id.add_profile_first_name)
        lastName = findViewById(R.id.add_profile_last_name)
        year = findViewById(R.id.add_profile_year)
        postCode = findViewById(R.id.add_profile_post_code)
        genderSpinner = findViewById(R.id.add_profile_gender)
        kidsShowSpinner = findViewById(R.id.add_profile_kids_shows)
        kidsSwitch = findViewById(R.id.add_profile_kids_switch)
        pgrPanel = findViewById(R.id.add_profile_pgr_panel)
        pgrCheckboxImage = findViewById(R.id.add_profile_pgr_checkbox)
        iconView = findViewById(R.id.add_profile_icon)

        genderAdapter = ProfileSpinnerAdapter(arrayOf(getString(R.string.gender), getString(R.string.female),
                getString(R.string.male), getString(R.string.gender_diverse)))
        kidsShowAdapter = ProfileSpinnerAdapter(arrayOf(getString(R.string.kids_shows),
                getString(R.string.preschool_shows_selected), getString(R.string.preteen_shows_selected)))
        // The last two arguments are the focus and touch action numbers: 0 and 2 for gender, 1 and
        // 3 for kids shows.
        bindSpinner(genderSpinner, genderAdapter, 0, 2)
        bindSpinner(kidsShowSpinner, kidsShowAdapter, 1, 3)

        iconView.setOnClickListener(AddProfileClickListener(this, 0))
        pgrCheckboxImage.setOnClickListener(AddProfileClickListener(this, 1))
        findViewById<View>(R.id.add_profile_save).setOnClickListener(AddProfileClickListener(this, 2))
        findViewById<View>(R.id.add_profile_cancel).setOnClickListener(AddProfileClickListener(this, 3))
        findViewById<View>(R.id.add_profile_kids_label).setOnClickListener(AddProfileClickListener(this, 8))
        findViewById<View>(R.id.add_profile_form_view).setOnTouchListener(AddProfileTouchListener(this, 0))
        kidsSwitch.setOnCheckedChangeListener { _, checked -> showKidsOptions(checked) }

        // When no profile in the session has this id, editingProfile stays null and the screen
        // adds a profile instead of editing one.
        val profileId = intent.getStringExtra(EXTRA_EDIT_PROFILE_ID)
        editingProfile = OnDemandApp.instance.session().getConsumerProfiles().firstOrNull { it.id == profileId }
        val deleteButton = findViewById<View>(R.id.add_profile_delete)
        editingProfile?.let { profile ->
            firstName.text = profile.firstName
            lastName.text = profile.lastName
            // A stored year of 0 or less counts as unknown and leaves the field empty, which
            // isYearInvalid rejects.
            if (profile.yearOfBirth > 0) year.text = profile.yearOfBirth.toString()
            // Gender strings map onto the adapter's positions: "male" selects 2, an empty string
            // selects the prompt, and any other unlisted value selects the last entry.
            genderSpinner.setSelection(when (profile.gender) {
                "female" -> 1
                "male" -> 2
                "" -> 0
                else -> 3
            })
            // Worked cases: "preschool" turns the switch on with spinner 1 and PG clear;
            // "preteenPG" gives switch on, spinner 2 and PG selected; "none" gives switch off and
            // spinner 0.
            kidsSwitch.isChecked = profile.contentRestriction != "none" && profile.contentRestriction.isNotEmpty()
            // Reads the switch set on the line above, so these two lines must keep this order.
            kidsShowSpinner.setSelection(if (profile.contentRestriction == "preschool") 1 else if (kidsSwitch.isChecked) 2 else 0)
            pgrCheckboxImage.isSelected = profile.contentRestriction == "preteenPG"
            selectedProfileIconId = profile.iconId
            iconView.loadImageUrl(profile.iconImage?.src)
            // the account owner's profile cannot be deleted
            deleteButton.visibility = if (profile.accountOwner) View.GONE else View.VISIBLE
            deleteButton.setOnClickListener { DeleteProfileController(this, profile).showDialog() }
        } ?: run {
            deleteButton.visibility = View.GONE
            // Only a new profile takes newInstance's kids flag; an edited profile's restriction
            // decides the switch instead.
            kidsSwitch.isChecked = intent.getBooleanExtra(EXTRA_KIDS, false)
        }
        // Needed because setting isChecked to its current value fires no change listener, so the
        // spinner and PG panel would otherwise miss the initial state.
        showKidsOptions(kidsSwitch.isChecked)
        // Runs after selectedProfileIconId is taken from the edited profile, so the first-icon
        // default cannot replace that profile's icon.
        loadProfileIcons()
    }

    private fun bindSpinner(spinner: Spinner, adapter: ProfileSpinnerAdapter, focusAction: Int, touchAction: Int) {
        spinner.adapter = adapter
        spinner.onFocusChangeListener = AddProfileFocusListener(this, focusAction)
        spinner.setOnTouchListener(AddProfileTouchListener(this, touchAction))
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Records the pick in the adapter and clears any error isContentInvalid showed,
                // once the user chooses.
                adapter.selectedPosition = position
                adapter.hasError = false
                // Both spinners share this listener body; the identity check singles out the kids
                // spinner.
                if (spinner === kidsShowSpinner) {
                    // the PG choice applies to pre-teen shows only
                    AddProfileClickListener(this@AddProfileActivity, if (position == 1) 5 else 6).onClick(spinner)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    private fun showKidsOptions(show: Boolean) {
        kidsShowSpinner.visibility = if (show) View.VISIBLE else View.GONE
        // E.g. with the switch on, spinner position 2 shows the PG panel while position 1
        // (preschool) hides it; with the switch off both stay hidden.
        pgrPanel.visibility = if (show && kidsShowSpinner.selectedItemPosition != 1) View.VISIBLE else View.GONE
    }

    /** Loads the icons to pick from; a new profile starts with the first one. */
    private fun loadProfileIcons() {
        // Results come on the main thread because the callback draws into iconView; a failure is
        // only logged, leaving profileIcons empty and the icon as it was.
        bindDisposableToDestroy(ConsumerServiceBroker.instance.getProfileIcons()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ icons ->
                    profileIcons = ArrayList(icons)
                    // An edited profile keeps its own icon; an empty icon list leaves the id null.
                    if (selectedProfileIconId.isNullOrEmpty()) {
                        selectedProfileIconId = icons.firstOrNull()?.iconId
                    }
                    showSelectedIcon()
                }, { Logger.e(it, "profile icons failed") }))
    }

    private fun showSelectedIcon() {
        // Does nothing while the id matches no loaded icon, e.g. before the list arrives, so an
        // earlier pick is drawn only after loading.
        profileIcons.firstOrNull { it.iconId == selectedProfileIconId }?.let { iconView.loadImageUrl(it.iconImageUrl) }
    }

    /** A first name is required; a name may not hold digits. */
    fun isFirstNameInvalid(): Boolean = isNameInvalid(firstName, true)

    fun isLastNameInvalid(): Boolean = isNameInvalid(lastName, false)

    /**
     * Trims first. E.g. "  " fails only when required, so the last name may be blank, while "Ann2"
     * fails either way.
     */
    private fun isNameInvalid(widget: TextInputWidget, required: Boolean): Boolean {
        val name = widget.text.trim()
        val invalid = (required && name.isEmpty()) || name.any { it.isDigit() }
        widget.error = if (invalid) getString(R.string.error_invalid_name) else null
        return invalid
    }

    /** The year of birth: four digits, not in the future and not before 1900. */
    fun isYearInvalid(): Boolean {
        val value = year.text.trim()
        // Only exactly four digits reach toInt, so it cannot throw. E.g. "0199" is digits but
        // below 1900, and a year past the device clock's current year fails.
        val number = value.takeIf { it.length == 4 && it.all(Char::isDigit) }?.toInt()
        val invalid = number == null || number < 1900 || number > Calendar.getInstance().get(Calendar.YEAR)
        year.error = if (invalid) getString(R.string.error_invalid_year) else null
        return invalid
    }

    /** The post code is optional; when given it is a four-digit New Zealand post code. */
    fun isPostCodeInvalid(): Boolean {
        val value = postCode.text.trim()
        // E.g. "" and "0626" pass; "626" and "06a6" fail.
        val invalid = value.isNotEmpty() && !(value.length == 4 && value.all(Char::isDigit))
        postCode.error = if (invalid) getString(R.string.error_invalid_post_code) else null
        return invalid
    }

    /** A kids profile must choose which shows it sees. */
    fun isContentInvalid(): Boolean {
        // Position 0 is the prompt entry. The error lives in the adapter rather than a widget, so
        // the list is redrawn to show hasError.
        val invalid = kidsSwitch.isChecked && kidsShowSpinner.selectedItemPosition == 0
        kidsShowAdapter.hasError = invalid
        kidsShowAdapter.notifyDataSetChanged()
        return invalid
    }

    /** Called once the server has stored the profile: the session takes the account's new list. */
    fun onProfileSaved() {
        // A failed reload is only logged, and the session keeps its previous list of profiles.
        ConsumerServiceBroker.instance.getConsumerProfiles()
                .subscribe({ OnDemandApp.instance.session().setConsumerProfiles(it) }, { Logger.e(it, "profiles reload failed") })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, another request code or a missing extra leaves the current icon
        // unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("INTENT_SELECTED_PROFILE_ICON_ID")?.let {
                selectedProfileIconId = it
                showSelectedIcon()
            }
        }
    }

    companion object {
        /** The id of the profile to edit; without it the screen adds a profile. */
        const val EXTRA_EDIT_PROFILE_ID = "INTENT_EDIT_PROFILE_ID"
        const val EXTRA_KIDS = "INTENT_KIDS_PROFILE"
        const val EXTRA_ONBOARDING = "INTENT_ONBOARDING"

        /** Adds a profile, a kids profile when [kids]; [onboarding] when asked from the sign-up flow. */
        fun newInstance(context: Context, kids: Boolean, onboarding: Boolean): Intent =
            Intent(context, AddProfileActivity::class.java).putExtra(EXTRA_KIDS, kids).putExtra(EXTRA_ONBOARDING, onboarding)
    }
}
