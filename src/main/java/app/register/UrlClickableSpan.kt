/*
 * Underlined span that, when tapped, starts an ACTION_VIEW intent for its url from the register
 * controller, so the system picks the app that opens it.
 */
package app.register

import android.content.Intent
import android.net.Uri
import android.view.View
import app.expandable.UnderlinedFontSpan
import nz.co.obretor.ondemand.play.ui.userprofiles.register.RegisterViewController

class UrlClickableSpan(private val controller: RegisterViewController,
                       private val url : String) : UnderlinedFontSpan() {

    override fun onClick(widget : View) {
        controller.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
    }
}
