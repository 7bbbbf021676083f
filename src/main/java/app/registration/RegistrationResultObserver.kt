/*
 * Handles the result of the resend request started by ConfirmationClickListener, hiding the
 * loading indicator in both outcomes.
 */
package app.registration

import com.bluelinelabs.conductor.RouterTransaction
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import nz.co.obretor.ondemand.common.model.PostResult

class RegistrationResultObserver(private val presenter: ContentIoService) : SingleObserver<PostResult> {
    /**
     * On error, the loading indicator is hidden and the screen is not replaced.
     */
    override fun onError(e: Throwable) {
        presenter.controller?.hideLoadingIndicator()
    }

    override fun onSubscribe(d: Disposable) {
        // nothing to do
    }

    /**
     * Pushes a fresh confirmation screen built with afterResend true, so it shows the resent
     * heading. Nothing is pushed if presenter.controller was cleared on detach.
     */
    override fun onSuccess(result: PostResult) {
        presenter.controller?.hideLoadingIndicator()
        presenter.controller?.let { controller ->
            val router = controller.router
            router.pushController(
                RouterTransaction.with(
                    EmailConfirmationController.newInstance(
                        presenter.registrationInfo,
                        true)))
        }
    }

}
