/*
 * Routes clicks on the add/edit profile screen to one action, chosen by the actionId fixed at
 * construction, so one class can serve many views. Each branch reads or changes state held on
 * AddProfileActivity. The save branch validates the form and builds a ConsumerProfileRequest from
 * the widgets. It then sends that request as an edit or a create call and handles the result on
 * the main thread with UpdateProfileObserver or CreateProfileObserver.
 */
package app.profile.listeners

import android.content.Intent
import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.Serializable
import java.util.Locale
import nz.co.obretor.ondemand.common.model.ConsumerProfileRequest
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.addprofile.AddProfileActivity
import nz.co.obretor.ondemand.play.ui.profileicons.ProfileIconsActivity

class AddProfileClickListener(
    private val activity: AddProfileActivity,
    private val actionId: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (actionId) {
            0 -> {
                val intent = Intent(activity, ProfileIconsActivity::class.java)
                intent.putExtra("RESULT_PROFILE_ICON", activity.profileIcons as Serializable)
                intent.putExtra("INTENT_SELECTED_PROFILE_ICON_ID", activity.selectedProfileIconId)
                // Opens the icon picker with the current icon list and selection; request code 1
                // identifies this launch when its result comes back to the activity.
                activity.startActivityForResult(intent, 1)
            }
            1 -> {
                activity.pgrCheckboxImage.isSelected = !activity.pgrCheckboxImage.isSelected
            }
            2 -> {
                // every check runs so that all field errors are shown
                var hasError = activity.isFirstNameInvalid()
                // Each check call sits to the left of ||, so it runs even when hasError is already
                // true; putting hasError first would short-circuit and skip the call.
                hasError = activity.isLastNameInvalid() || hasError
                hasError = activity.isYearInvalid() || hasError
                hasError = activity.isPostCodeInvalid() || hasError
                // isContentInvalid is called first, whatever the field checks found, and the
                // request is sent only when every check passed.
                if (!activity.isContentInvalid() && !hasError) {
                    // profile content restriction
                    val contentRestrictionType = when {
                        // Example: with the kids switch on, the preschool option gives
                        // "preschool", a selected checkbox gives "preteenPG" and anything else
                        // gives "preteenG"; with the switch off the result is "none".
                        activity.kidsSwitch.isChecked -> when {
                            (activity.kidsShowSpinner.selectedItem as? String) == activity.getString(R.string.preschool_shows_selected) -> "preschool"
                            activity.pgrCheckboxImage.isSelected -> "preteenPG"
                            else -> "preteenG"
                        }
                        else -> "none"
                    }
                    // gender
                    val gender = when (activity.genderSpinner.selectedItem as? String) {
                        // A null selection, or any text other than these two strings, maps to
                        // "diverse".
                        activity.getString(R.string.female) -> "female"
                        activity.getString(R.string.male) -> "male"
                        else -> "diverse"
                    }

                    // toInt on the year text throws on non-numeric input; this code is reached
                    // only after isYearInvalid returned false.
                    val request = ConsumerProfileRequest(
                        contentRestrictionType,
                        firstName = activity.firstName.text.replaceFirstChar {
                            // Only a lowercase first character is changed, so "anna" becomes
                            // "Anna" and empty text stays as it is.
                            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                        },
                        lastName = activity.lastName.text.replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                        },
                        yearOfBirth = activity.year.text.toInt(),
                        gender = gender,
                        iconId = activity.selectedProfileIconId ?: ""
                    )

                    // A non-null editingProfile means edit mode, and its id goes to
                    // editConsumerProfile with the new request; otherwise a new profile is
                    // created.
                    activity.editingProfile?.let {
                        ServiceProvider2.getBroker()
                            .editConsumerProfile(it.id, request)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(UpdateProfileObserver(activity, it, request))
                    } ?: run {
                        ServiceProvider2.getBroker().api
                            .createProfile(request)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(CreateProfileObserver(activity))
                    }
                }
            }
            3 -> {
                // Actions 3 and 4 both close the screen without saving.
                activity.finish()
            }
            4 -> {
                activity.finish()
            }
            5 -> {
                // Actions 5 and 7 both hide the panel, and action 6 shows it.
                activity.pgrPanel.visibility = View.GONE
            }
            6 -> {
                activity.pgrPanel.visibility = View.VISIBLE
            }
            7 -> {
                activity.pgrPanel.visibility = View.GONE
            }
            8 -> {
                activity.kidsSwitch.toggle()
            }
            else -> {
                // Any id not listed above toggles the checkbox, the same as action 1.
                activity.pgrCheckboxImage.isSelected = !activity.pgrCheckboxImage.isSelected
            }
        }
    }
}
