/*
 * Builds the delete-account screen, which is a form view holding three panels that showStep
 * switches between by step number: 0, 1 or 2. createContentView inflates the layout, attaches
 * click listeners to the buttons, styles the warning and footer text with spans, and then shows
 * the default step. showStep sits in the companion object and needs only a form view, so code
 * holding no controller instance can switch panels. Alert-dialog results come back through
 * handleAlertDialogEvent. Button 1 opens the contact URL with ACTION_VIEW, and every other button
 * goes back through the router.
 */
package ondemand.deleteaccount

import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.loading.LoadingIndicatorController
import app.register.ClickActionListener
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.settings.account.DeleteAccountClickListener

class DeleteAccountController : LoadingIndicatorController() {

  override fun handleAlertDialogEvent(dialogEvent: AlertDialogEvent): Boolean {
    when (dialogEvent.buttonId) {
      1 -> {
        // Contact Us
        val intent = Intent()
        intent.setData(Uri.parse(resources?.getString(R.string.contact_us_url)))
        intent.setAction(Intent.ACTION_VIEW)
        startActivity(intent)
      }
      else -> router.handleBack()
    }
    // Every button id is reported as handled, including those that fall to the back navigation.
    return true
  }

  override fun createContentView(
    inflater: LayoutInflater,
    container: ViewGroup
  ): View {
    val formView = inflater.inflate(R.layout.controller_delete_account, container, false)

    formView.findViewById<Button>(R.id.btn_manage_profiles)
      .setOnClickListener(ClickActionListener(10))

    // The unsubscribe and proceed buttons use the same listener type and differ only in the
    // trailing 1 or 0 argument.
    formView.findViewById<Button>(R.id.btn_unsubscribe)
      .setOnClickListener(DeleteAccountClickListener(this, formView, 1))

    formView.findViewById<Button>(R.id.btn_proceed)
      .setOnClickListener(DeleteAccountClickListener(this, formView, 0))

    // fancy up the warning
    val tvWarning = formView.findViewById<TextView>(R.id.tv_warning)
    val tvWarningStyled = SpannableStringBuilder()
    tvWarningStyled.append(tvWarning.text)
    // Only characters 0 to 7 get the warning style, so the warning text must be at least 7
    // characters long or setSpan throws. EXCLUSIVE_EXCLUSIVE keeps text inserted later at either
    // edge out of the span.
    tvWarningStyled.setSpan(
      TextAppearanceSpan(tvWarning.context, R.style.TextAppearance_DeleteAccountWarningLabel),
      0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    // The builder is copied into an immutable SpannedString before it is handed to the TextView.
    tvWarning.text = SpannedString(tvWarningStyled)

    formView.findViewById<Button>(R.id.btn_confirm_yes)
      .setOnClickListener(DeleteAccountClickListener(formView, this))

    // This uses the controller's current view rather than formView. If the view is null the click
    // does nothing; otherwise it returns to the first panel.
    formView
      .findViewById<Button>(R.id.btn_confirm_no)
      .setOnClickListener { view?.let { showStep(it, 0) } }

    // fancy up the footer
    val tvFooter = formView.findViewById<TextView>(R.id.tv_footer)
    val tvFooterStyled = SpannableStringBuilder()
    tvFooterStyled.append(tvFooter.text)
    // The footer is split at character 5. For a 20-character footer, characters 0–5 are bold
    // italic and characters 5–20 are italic only. The text must be at least 5 characters long.
    tvFooterStyled.setSpan(
      TextAppearanceSpan(tvFooter.context, R.style.TextAppearance_Body_White_Ital_Bold),
      0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE
    )
    tvFooterStyled.setSpan(
      TextAppearanceSpan(tvFooter.context, R.style.TextAppearance_Body_White_Ital),
      5, tvFooter.text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    tvFooter.text = SpannedString(tvFooterStyled)

    // set default step
    showStep(formView, defaultStep)

    return formView
  }

  companion object {

    private const val defaultStep = 0

    /**
     * Each panel is visible only when step equals its index. Any other step, such as 3, hides all
     * three, and a panel id missing from the layout is skipped by the safe call.
     */
    fun showStep(formView: View, step: Int) {
      formView.findViewById<View>(R.id.ll_delete_account)
        ?.apply {
          this.visibility = if (step == 0) View.VISIBLE else View.GONE
        }

      formView.findViewById<View>(R.id.ll_delete_account_confirm)
        ?.apply {
          this.visibility = if (step == 1) View.VISIBLE else View.GONE
        }

      formView.findViewById<View>(R.id.ll_delete_account_done)
        ?.apply {
          this.visibility = if (step == 2) View.VISIBLE else View.GONE
        }
    }
  }
}
