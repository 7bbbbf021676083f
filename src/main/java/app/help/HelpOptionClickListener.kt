package app.help

import android.content.Intent
import android.net.Uri
import android.view.View
import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.help.FAQController

/**
 * A row of the help screen: option 0 opens the FAQ over it, option 1 (contact) opens the contact
 * page in the browser.
 */
class HelpOptionClickListener(private val controller: HelpController, private val option: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (option) {
            0 -> controller.router.pushController(RouterTransaction.with(FAQController()))
            else -> controller.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(v.resources.getString(R.string.contact_us_url))))
        }
    }
}
