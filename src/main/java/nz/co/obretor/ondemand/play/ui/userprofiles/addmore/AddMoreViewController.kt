/*
 * Inflates the offer screen, creates the SegmentHelper for the onboarding add-profile page, and
 * puts the new account's first name into the title. Each of the three buttons gets its own
 * ActionClickListener. handleBack always returns true.
 */
package nz.co.obretor.ondemand.play.ui.userprofiles.addmore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.loading.LoadingIndicatorController
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.model.PageType
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo
import nz.co.obretor.ondemand.phone.android.R
import profiles.ActionClickListener

/**
 * After the show picker: offers to add a profile for the kids before the email confirmation
 * ("extra_user_dto" carries the new account's details on).
 */
class AddMoreViewController(args: Bundle) : LoadingIndicatorController(args) {

    lateinit var segmentHelper: SegmentHelper

    /**
     * Returning true tells Conductor the back press is handled, so it never pops this screen.
     */
    override fun handleBack(): Boolean = true

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_add_more, container, false)
        segmentHelper = SegmentHelper(activity, PageType.OnBoardingAddProfile)
        // A missing or other-typed "extra_user_dto" leaves the name blank in the title.
        val name = (args.getSerializable("extra_user_dto") as? RegistrationInfo)?.firstName.orEmpty()
        view.findViewById<TextView>(R.id.add_more_title).text = view.context.getString(R.string.add_more_title, name)
        // All three listeners share this controller and differ only by index: 0 for the logo, 1
        // for the kids button, 2 for continue.
        view.findViewById<View>(R.id.add_more_logo).setOnClickListener(ActionClickListener(this, 0))
        view.findViewById<View>(R.id.add_more_add_kids).setOnClickListener(ActionClickListener(this, 1))
        view.findViewById<View>(R.id.add_more_continue).setOnClickListener(ActionClickListener(this, 2))
        return view
    }
}
