/*
 * Click handler for the add-more screen, whose behaviour is fixed per instance by an action code.
 * Each branch works through the AddMoreViewController it was built with. It either finishes that
 * controller's activity, starts profile creation for a result, or pushes the email confirmation
 * step onto its router.
 */
package profiles

import android.content.Context
import android.view.View

import com.bluelinelabs.conductor.RouterTransaction

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsParam
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo
import nz.co.obretor.ondemand.play.ui.addprofile.AddProfileActivity
import nz.co.obretor.ondemand.play.ui.userprofiles.addmore.AddMoreViewController

import app.registration.EmailConfirmationController

internal class ActionClickListener(private val controller: AddMoreViewController,
                                   private val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        // 0: close, 1: add a profile, otherwise: continue to email confirmation
        when (action) {
            0 -> {
                // This flag is set before leaving in both the close and the continue paths. The
                // add-profile path does not set it.
                OnDemandApp.instance.hasOpenedKidsProfile = true
                controller.activity?.finish()
            }
            1 -> {
                // The same event and parameters are tracked in v1 and v2.
                controller.segmentHelper.trackEvent(AnalyticsEvent.ProfileStart, mapOf(AnalyticsParam.AddKidsShortcut to "true"))
                controller.segmentHelper.trackEvent(AnalyticsEvent.ProfileStart, mapOf(AnalyticsParam.AddKidsShortcut to "true"), useV2 = true)
                // The request code is 1. The Context cast throws if the controller has no
                // activity.
                controller.startActivityForResult(
                        AddProfileActivity.newInstance(controller.activity as Context, true, true), 1)
            }
            else -> {
                OnDemandApp.instance.hasOpenedKidsProfile = true
                // The safe cast gives null when the argument is absent or of another type, and
                // that null is passed on.
                val userDTO = controller.args.getSerializable("extra_user_dto") as? RegistrationInfo
                controller.router.pushController(RouterTransaction.with(EmailConfirmationController.newInstance(userDTO, false)))
            }
        }
    }
}
