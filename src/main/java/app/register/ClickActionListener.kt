package app.register

import android.content.Intent
import android.net.Uri
import android.view.View
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.profiles.ProfilesActivity

/**
 * The account buttons by number: 9 opens the account's web page in the browser (settings),
 * anything else the profiles in manage mode (delete account's "manage profiles").
 */
class ClickActionListener(private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = v.context
        if (action == 9) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.manage_account_url))))
        } else {
            context.startActivity(Intent(context, ProfilesActivity::class.java).putExtra(ProfilesActivity.EXTRA_MANAGE_MODE, true))
        }
    }
}
