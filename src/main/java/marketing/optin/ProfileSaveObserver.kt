/*
 * Moves the presenter on once the newsletter subscription finishes: success calls proceed(false),
 * and an error calls proceed(true), so the screen advances either way.
 */
package marketing.optin

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import nz.co.obretor.ondemand.common.model.Profile

class ProfileSaveObserver(private val presenter: MarketingOptinPresenter): SingleObserver<Profile> {

    override fun onSuccess(result: Profile) {
        presenter.proceed(false)
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        // proceed anyway
        presenter.proceed(true)
    }

}
