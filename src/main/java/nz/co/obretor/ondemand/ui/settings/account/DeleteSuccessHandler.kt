/*
 * Handles a successful delete: it dismisses the loading screen, moves the controller's view to
 * another step, blanks the home toolbar, then after three seconds runs RestartAppAction. The
 * response status and body are not read.
 */
package nz.co.obretor.ondemand.ui.settings.account

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import ondemand.deleteaccount.DeleteAccountController
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.home.BaseHomeActivity
import retrofit2.Response
import com.welveza.core4.util.postDelayed

internal class DeleteSuccessHandler(private val controller: DeleteAccountController): (Response<*>) -> Unit {
    override fun invoke(p1: Response<*>) {
        (controller.activity as? BaseActivity)?.dismissLoadingScreen()
        // Skipped when the controller has no view.
        controller.view?.let { DeleteAccountController.showStep(it, 2) }

        // Clear home activity toolbar
        (controller.activity as? BaseHomeActivity)?.run {
            findViewById<Toolbar>(R.id.home_activity_toolbar).apply {
                setBackgroundColor(ResourcesCompat.getColor(this@run.resources, R.color.Grey_11, null))
                (0 until childCount).forEach {
                    getChildAt(it).visibility = View.GONE
                }
            }
        }

        // The 3000 ms delay keeps the success step on screen before the app restarts.
        postDelayed(3000L, RestartAppAction(controller))
    }
}
