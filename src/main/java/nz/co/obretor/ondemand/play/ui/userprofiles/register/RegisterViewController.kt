/*
 * Builds the registration form and sends a valid form to the server. createContentView binds every
 * field, fills the gender spinner with a placeholder in position 0, and turns two phrases of the
 * terms sentence into links. onAttach and onDetach set and clear the presenter's view, so the
 * presenter only calls back into an attached controller. submit checks every field, shows all
 * failures at once, and otherwise builds a RegistrationInfo for presenter.register. The presenter
 * reports back through hideLoading and showError.
 */
package nz.co.obretor.ondemand.play.ui.userprofiles.register

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.loading.LoadingIndicatorController
import app.profile.listeners.ProfileSpinnerAdapter
import app.register.GenderSpinnerTouchListener
import app.register.RegisterPresenter
import app.register.UrlClickableSpan
import java.util.Calendar
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo
import nz.co.obretor.ondemand.phone.android.R

/**
 * The registration form: name, email, password, year of birth, gender, the newsletter choice and
 * the terms (links open in the browser). A valid form goes to the server through RegisterPresenter.
 */
class RegisterViewController(args: Bundle = Bundle()) : LoadingIndicatorController(args) {

    /**
     * The presenter is created once per controller, so it outlives the views that
     * createContentView rebuilds.
     */
    val presenter = RegisterPresenter()
    lateinit var genderSpinner: Spinner
    private lateinit var genderAdapter: ProfileSpinnerAdapter
    private lateinit var firstName: EditText
    private lateinit var lastName: EditText
    private lateinit var email: EditText
    private lateinit var password: EditText
    private lateinit var year: EditText
    private lateinit var newsletter: CheckBox
    private lateinit var error: TextView

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_register, container, false)
        val context = view.context
        firstName = view.findViewById(R.id.register_first_name)
        lastName = view.findViewById(R.id.register_last_name)
        email = view.findViewById(R.id.register_email)
        password = view.findViewById(R.id.register_password)
        year = view.findViewById(R.id.register_year)
        newsletter = view.findViewById(R.id.register_newsletter)
        error = view.findViewById(R.id.register_error)
        genderSpinner = view.findViewById(R.id.register_gender)
        // The order of these strings must match GENDERS. Position 0 is the "gender" prompt, which
        // counts as no choice.
        genderAdapter = ProfileSpinnerAdapter(arrayOf(context.getString(R.string.gender), context.getString(R.string.female),
                context.getString(R.string.male), context.getString(R.string.gender_diverse)))
        genderSpinner.adapter = genderAdapter
        // Touch handling goes to GenderSpinnerTouchListener, which gets this controller and the
        // adapter.
        genderSpinner.setOnTouchListener(GenderSpinnerTouchListener(this, genderAdapter))
        genderSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // Choosing an item records its position and clears the error mark drawn by the
                // adapter.
                genderAdapter.selectedPosition = position
                genderAdapter.hasError = false
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }

        // "terms of use" and "privacy policy" in the sentence are links
        val terms = view.findViewById<TextView>(R.id.register_terms)
        val text = SpannableString(context.getString(R.string.register_terms))
        // The links point to the house rules URL and the privacy policy URL.
        linkWord(text, context.getString(R.string.terms_of_use), context.getString(R.string.house_rules_url))
        linkWord(text, context.getString(R.string.privacy_policy), context.getString(R.string.privacy_policy_url))
        terms.text = text
        // LinkMovementMethod lets the TextView pass taps to its clickable spans.
        terms.movementMethod = LinkMovementMethod.getInstance()

        view.findViewById<View>(R.id.register_button).setOnClickListener { submit() }
        return view
    }

    private fun linkWord(text: SpannableString, word: String, url: String) {
        // Only the first occurrence of the word gets linked, and a word missing from the sentence
        // leaves the text plain.
        val start = text.indexOf(word)
        // The span covers exactly the word, from start to start plus the word's length.
        if (start >= 0) text.setSpan(UrlClickableSpan(this, url), start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.view = this
        // The SegmentHelper is created on the first attach and kept on later ones.
        if (presenter.analytics == null) presenter.analytics = SegmentHelper(activity, PAGE_TYPE)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Clearing the view stops a late server reply from touching a detached screen.
        presenter.view = null
    }

    private fun submit() {
        val messages = ArrayList<String>()
        // submit runs only from the button's click on this view, so view is set here.
        val context = view!!.context
        // The year is trimmed and must be four characters long before parsing: " 1985 " gives
        // 1985, while "85" or "19a5" gives null.
        val yearValue = year.text.toString().trim().takeIf { it.length == 4 }?.toIntOrNull()
        // isBlank rejects a name made only of spaces.
        if (firstName.text.isBlank() || lastName.text.isBlank()) messages.add(context.getString(R.string.error_invalid_name))
        if (!email.text.toString().trim().matches(EMAIL)) messages.add(context.getString(R.string.register_error_email))
        // The length counts untrimmed characters, so spaces count toward the 8.
        if (password.text.length < 8) messages.add(context.getString(R.string.register_error_password))
        // Accepts years from 1900 to the current calendar year inclusive. A null year fails too.
        if (yearValue == null || yearValue < 1900 || yearValue > Calendar.getInstance().get(Calendar.YEAR)) {
            messages.add(context.getString(R.string.error_invalid_year))
        }
        // The error flag is recomputed on each submit, so a corrected choice clears the mark.
        // notifyDataSetChanged redraws the spinner with the new state.
        genderAdapter.hasError = genderSpinner.selectedItemPosition == 0
        if (genderAdapter.hasError) messages.add(context.getString(R.string.register_error_gender))
        genderAdapter.notifyDataSetChanged()
        // Every failed check adds a line, and the user sees them all together.
        if (messages.isNotEmpty()) {
            error.text = messages.joinToString("\n")
            error.visibility = View.VISIBLE
            return
        }
        error.visibility = View.GONE
        // Names and email are trimmed, but the password is sent exactly as typed.
        presenter.register(RegistrationInfo().apply {
            firstName = this@RegisterViewController.firstName.text.toString().trim()
            lastName = this@RegisterViewController.lastName.text.toString().trim()
            email = this@RegisterViewController.email.text.toString().trim()
            password = this@RegisterViewController.password.text.toString()
            // yearValue is non-null here, since a null year fails validation above.
            yearOfBirth = yearValue
            // The spinner position indexes GENDERS. Position 0 fails validation, so it never
            // reaches this line.
            gender = GENDERS[genderSpinner.selectedItemPosition]
            signUpToNewsletter = newsletter.isChecked
        })
    }

    /**
     * Called by the presenter to hide the loading indicator.
     */
    fun hideLoading() = hideLoadingIndicator()

    /** The server refused or could not take the registration. */
    fun showError() {
        // The indicator is hidden before the error shows, so the form becomes usable again.
        hideLoadingIndicator()
        error.setText(R.string.register_error_failed)
        error.visibility = View.VISIBLE
    }

    companion object {
        const val PAGE_TYPE = "Register"
        /**
         * Used only by submit's email check.
         */
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val GENDERS = arrayOf("", "female", "male", "diverse")
    }
}
