/*
 * Shows the confirmation step after registering. It hides the action bar, wires the logo, login
 * and resend views to ConfirmationClickListener with indices 0, 1 and 2, and shows the email from
 * the arguments. Its ContentIoService presenter is pointed at this controller in createContentView
 * and cleared in onDetach, so observers reach the controller only while it is set.
 */
package app.registration

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.core.os.bundleOf
import java.util.regex.Pattern
import app.loading.LoadingHost
import app.loading.LoadingIndicatorController
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.model.PageType
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo
import nz.co.obretor.ondemand.phone.android.R

class EmailConfirmationController(
    args: Bundle = Bundle()
) : LoadingIndicatorController(args) {
    private var registrationInfo: RegistrationInfo? = null
    private lateinit var heading: TextView
    private lateinit var loginButton: Button

    val presenter = ContentIoService()

    /**
     * Returns true for every back press, marking it as handled.
     */
    override fun handleBack(): Boolean {
        return true
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_confirmation, container, false)

        val actionBar: ActionBar? = (activity as? LoadingHost)?.supportActionBar
        actionBar?.hide()

        heading = view.findViewById(R.id.confirmation_complete_title)

        view.findViewById<ImageView>(R.id.confirmation_logo)
                .setOnClickListener(ConfirmationClickListener(this, 0))
        loginButton =
            view.findViewById<Button>(R.id.confirmation_login).also {
                it.setOnClickListener(ConfirmationClickListener(this, 1))
            }

        view.findViewById<View>(R.id.confirmation_resend)
            .setOnClickListener(ConfirmationClickListener(this, 2))

        // Turn bare "www..." addresses in the help text into clickable links
        view.findViewById<TextView>(R.id.confirmation_need_help)
            .also { textView ->
                textView.setLinkTextColor(textView.currentTextColor)
                // Matches runs that start with www and adds an http scheme, so bare www addresses
                // become links.
                Linkify.addLinks(textView, Pattern.compile("www[^@]\\S*"), "http://")
                // Without this movement method the links are drawn but do not respond to taps.
                textView.movementMethod = LinkMovementMethod.getInstance()
            }

        // The extra must hold a RegistrationInfo. If it is missing or null, the field stays
        // null.
        registrationInfo = args.getSerializable("extra_user_dto") as RegistrationInfo?
        view.findViewById<TextView>(R.id.confirmation_email)
            .text = registrationInfo?.email

        // Set up before the view is returned, so every click handler finds controller and
        // segmentHelper ready.
        presenter.apply {
            controller = this@EmailConfirmationController
            segmentHelper = SegmentHelper(activity, PageType.OnBoardingVerifyEmail)
            loadArguments(args)
        }

        // A missing flag counts as false. RegistrationResultObserver passes true after a resend,
        // which selects the resent heading.
        val isResend = args.getBoolean("EXTRA_RESEND", false)
        if (isResend) {
            heading.text = view.context.getString(R.string.reg_confirmation_resent_title)
            loginButton.setText(R.string.lbl_done_it_log_me_in)
        } else {
            heading.text = view.context.getString(R.string.register_confirmation_title)
            loginButton.setText(R.string.lbl_login)
        }

        return view
    }

    /**
     * Observers call presenter.controller with ?., so results that arrive after detach skip UI
     * work.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        presenter.apply {
            controller = null
        }
    }

    companion object {
        /**
         * The keys match the ones createContentView reads. A null userInfo leaves the email text
         * empty.
         */
        fun newInstance(
            userInfo: RegistrationInfo?,
            afterResend: Boolean
        ) = EmailConfirmationController(
            bundleOf(
                "extra_user_dto" to userInfo,
                "EXTRA_RESEND" to afterResend
            )
        )
    }
}
