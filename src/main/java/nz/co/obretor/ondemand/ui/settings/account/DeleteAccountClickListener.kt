/*
 * Handles clicks in the delete-account flow, picking one of three behaviours by the action code:
 * moving the flow to another step, opening an unsubscribe web page, or asking the server to delete
 * the account. The delete request runs on the io scheduler and delivers its result on the main
 * thread to DeleteSuccessHandler or DeleteErrorHandler, which share this listener's controller. A
 * loading screen is shown before the request, and those handlers dismiss it.
 */
package nz.co.obretor.ondemand.ui.settings.account

import android.content.Intent
import android.net.Uri
import android.view.View
import ondemand.deleteaccount.DeleteAccountController
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.model.PageType
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import schedulers.SchedulerProvider

class DeleteAccountClickListener(
        private val controller: DeleteAccountController,
        private val view: View,
        private val action: Int
) : View.OnClickListener {

    companion object {
        const val WARNING = 0
        const val DETAIL = 2
        const val UNSUBSCRIBE = 1
    }

    /**
     * Swaps the argument order and fixes the action to DETAIL, so listeners built this way always
     * take the delete branch.
     */
    constructor(view :View, controller: DeleteAccountController) : this(controller, view, DETAIL)

    override fun onClick(v: View?) {

        // Any action other than WARNING or UNSUBSCRIBE, DETAIL included, falls to the else branch.
        when (action) {
            WARNING -> {
                // Uses the view given at construction; the clicked view v is ignored.
                DeleteAccountController.showStep(this.view, 1)
            }

            UNSUBSCRIBE -> {
                val uri = Uri.parse(view.resources.getString(R.string.unsubscribe_url))
                val intent = Intent()
                intent.data = uri
                intent.action = Intent.ACTION_VIEW
                this.controller.startActivity(intent)
            }

            else -> {
                SegmentHelper(this.view.context, PageType.DeleteAccount, AnalyticsEvent.AccountDelete)
                (controller.activity as? BaseActivity)?.showLoadingScreen()
                ConsumerServiceBroker.instance
                        .deleteAccount()
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.mainThread())
                        .subscribe(DeleteSuccessHandler(controller), DeleteErrorHandler(controller))
            }
        }
    }
}
