package app.register

import android.content.Intent
import android.net.Uri
import android.view.View
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.profiles.ProfilesActivity

/**
 * A button that opens another screen, chosen by [action]: 9 opens the app's web site in the
 * browser, 10 the profile chooser in manage mode.
 */
class ClickActionListener(private val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        val context = v.context
        when (action) {
            9 -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.open_in_browser_url))))
            10 -> context.startActivity(Intent(context, ProfilesActivity::class.java)
                .putExtra(ProfilesActivity.EXTRA_MANAGE_MODE, true))
        }
    }
}
