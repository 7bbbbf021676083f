/*
 * Shows the view's loading indicator, sends the form through the broker and hands the result, on
 * the main thread, to a RegistrationObserver that holds this presenter and the form.
 */
package app.register

import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.play.ui.userprofiles.register.RegisterViewController
import schedulers.SchedulerProvider

/**
 * The registration form's presenter: sends the form and routes on the result (RegistrationObserver).
 */
class RegisterPresenter {
    var view: RegisterViewController? = null
    var analytics: SegmentHelper? = null

    fun register(info: RegistrationInfo) {
        // With no view set, the indicator step is skipped but the request is still sent.
        view?.showLoadingIndicator()
        ServiceProvider2.getBroker().register(info)
            .observeOn(SchedulerProvider.mainThread())
            .subscribe(RegistrationObserver(this, info))
    }
}
