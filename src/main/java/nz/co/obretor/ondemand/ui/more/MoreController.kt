/*
 * Builds the More tab's view once: the current consumer profile's first name, a button that opens
 * ProfilesActivity, and a log-out button that posts LogoutEvent(true) on the app's event bus.
 */
package nz.co.obretor.ondemand.ui.more

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import appversion.LogoutEvent
import com.bluelinelabs.conductor.Controller
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.profiles.ProfilesActivity

/**
 * The More tab: who is watching (with the profile switch) and logging out.
 */
class MoreController @JvmOverloads constructor(args: Bundle = Bundle()) : Controller(args) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val root = inflater.inflate(R.layout.controller_more, container, false)
        // Read only when the view is created; with no profile, the name text is empty.
        val profile = OnDemandApp.instance.session().getCurrentConsumerProfile()
        root.findViewById<TextView>(R.id.more_profile_name).text = profile?.firstName
        root.findViewById<View>(R.id.more_switch_profile).setOnClickListener {
            // When the controller has no activity, the tap does nothing.
            val context = activity ?: return@setOnClickListener
            startActivity(Intent(context, ProfilesActivity::class.java))
        }
        root.findViewById<View>(R.id.more_log_out).setOnClickListener {
            OnDemandApp.instance.eventBus().post(LogoutEvent(true))
        }
        return root
    }
}
