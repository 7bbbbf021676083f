/*
 * Builds the settings screen and keeps it in step with outside changes. createContentView inflates
 * the layout, loads the stored play-on-data choice and the current notification state, and wires
 * each row to a SettingsClickHandler, ExternalLinkClickListener or ClickActionListener. The
 * delete-account button works only for the account-owner profile; other profiles see a hint naming
 * the owner. onActivityResumed re-reads the notification state, which can change outside the app,
 * and refreshes the device token when it differs. onAttach hides the activity menu and onDetach
 * shows it again, except after a delete-account request.
 */
package settings

import android.app.Activity
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.res.ResourcesCompat

import app.loading.LoadingIndicatorController
import app.register.ClickActionListener

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.push.NotificationsHelper
import nz.co.obretor.ondemand.ui.home.BaseActivityWithMenu

class SettingsController : LoadingIndicatorController() {

    /**
     * Kept so onActivityResumed can update the switch; null until createContentView runs.
     */
    private var pushNotificationsSwitch:SwitchCompat? = null
    /**
     * Last notification state seen, compared on each resume to detect a change.
     */
    private var pushNotificationsEnabled:Boolean = false
    /**
     * Set by SettingsClickHandler before delete-account navigation; read and reset once in
     * onDetach.
     */
    var deleteAccountRequested: Boolean = false

    override fun isLoadingEnabled(): Boolean {
        return false
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val root = inflater.inflate(R.layout.controller_settings, container, false)
        val playOnDataSwitch = root.findViewById<SwitchCompat>(R.id.controller_settings_play_on_data)
        // The switch starts checked when the preference has never been saved.
        playOnDataSwitch.isChecked = OnDemandApp.instance.preferences.sharedPreferences.getBoolean(
                "key_play_video_using_data", true)
        playOnDataSwitch.setOnCheckedChangeListener(PlayOnDataCheckedListener())

        pushNotificationsSwitch = root.findViewById(R.id.controller_settings_pushNotificationsToggle)
        // Recorded as the baseline that onActivityResumed compares against.
        pushNotificationsEnabled = NotificationsHelper.areNotificationsEnabled(OnDemandApp.instance)
        pushNotificationsSwitch?.isChecked = pushNotificationsEnabled

        val pushNotificationsEnableView = root.findViewById<View>(R.id.controller_settings_pushNotificationContainer)
        pushNotificationsEnableView.setOnClickListener(SettingsClickHandler(this, 0))

        val hRUrl = root.resources?.getString(R.string.house_rules_url) ?: ""
        val ppUrl = root.resources?.getString(R.string.privacy_policy_url) ?: ""
        root.findViewById<View>(R.id.controller_settings_house_rules).also {
            it.setOnClickListener(ExternalLinkClickListener(hRUrl, 0))
        }
        root.findViewById<View>(R.id.controller_settings_privacy_policy).also {
            it.setOnClickListener(ExternalLinkClickListener(ppUrl, 1))
        }
        // The safe call lets layouts without this button inflate without error.
        root.findViewById<View>(R.id.controller_settings_btn_open_in_browser)?.also {
            it.setOnClickListener(ClickActionListener(9))
        }
        
        // delete account
        val enabledColor = ResourcesCompat.getColor(root.resources, R.color.White, null)
        val disabledColor = ResourcesCompat.getColor(root.resources, R.color.Grey_C2, null)
        val deleteButton:View = root.findViewById(R.id.controller_settings_btn_delete_account)
        val labelView:TextView = root.findViewById(R.id.controller_settings_btn_delete_account_label)
        val hintView:TextView = root.findViewById(R.id.controller_settings_txt_delete_hint)

        deleteButton.setOnClickListener(SettingsClickHandler(this, 1))

        val profile = OnDemandApp.instance.session().getCurrentConsumerProfile()
        // Only a current profile flagged accountOwner may delete; a null profile disables the
        // button.
        if(profile != null && profile.accountOwner) {
            // enable
            deleteButton.isEnabled = true
            labelView.setTextColor(enabledColor)
            hintView.visibility = View.GONE
        } else {
            // disable
            deleteButton.isEnabled = false
            labelView.setTextColor(disabledColor)
            val mainProfile = OnDemandApp.instance.session().getConsumerProfiles().firstOrNull { it.accountOwner }
            // Falls back to "Main" when no owner profile exists or it has no first name.
            val mainProfileName = mainProfile?.firstName?:"Main"
            val spannableBuilder = SpannableStringBuilder()

            val prefixSpan = StyleSpan(Typeface.ITALIC)
            val prefixStart = spannableBuilder.length
            spannableBuilder.append("*Can only be done from ")
            // Only the prefix and suffix are italic; the name between them gets the warning style
            // instead.
            spannableBuilder.setSpan(prefixSpan, prefixStart, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableBuilder.append(mainProfileName)

            val suffixSpan = StyleSpan(Typeface.ITALIC)
            val suffixStart = spannableBuilder.length
            spannableBuilder.append(" profile")
            spannableBuilder.setSpan(suffixSpan, suffixStart, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // the profile name starts right after the 23-character prefix
            spannableBuilder.setSpan(TextAppearanceSpan(root.context, R.style.TextAppearance_DeleteAccountWarning),
                23,
                mainProfileName.length + 23,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // For name "Sam" the text is "*Can only be done from Sam profile": 0–23 italic, 23–26
            // warning style, 26–34 italic. SpannedString makes an immutable copy.
            hintView.text = SpannedString(spannableBuilder)
            hintView.visibility = View.VISIBLE
        }

        return root
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)

        pushNotificationsSwitch?.also {
            // Re-synced on every resume, since the user may have changed notification permission
            // in system settings.
            it.isChecked = NotificationsHelper.areNotificationsEnabled(OnDemandApp.instance)
        }
        // If the view was never created the switch is null, the state counts as changed, and the
        // token is refreshed anyway.
        val isPushStateChanged = pushNotificationsSwitch?.run {
            (isChecked != pushNotificationsEnabled)
        } ?: true

        if (isPushStateChanged) {
            NotificationsHelper.tokenManager.refreshDeviceToken(null)
            // The baseline moves to the new state, or to false when there is no switch.
            pushNotificationsEnabled = pushNotificationsSwitch?.isChecked ?: false
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Activities that are not BaseActivityWithMenu are left alone.
        val actWithAppBarSwitch = activity as? BaseActivityWithMenu
        actWithAppBarSwitch?.setMenuVisible(false)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // After a delete-account request the menu stays hidden for the next screen, and the flag
        // is reset so a later detach restores it.
        if(!deleteAccountRequested) {
            val actWithAppSwitch = activity as? BaseActivityWithMenu
            actWithAppSwitch?.setMenuVisible(true)
        } else {
            deleteAccountRequested = false;
        }
    }
}
