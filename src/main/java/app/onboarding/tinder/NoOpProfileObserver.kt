/*
 * Discards every outcome of a single Profile request, so a call can be fired without handling its
 * result, error or subscription.
 */
package app.onboarding.tinder

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import nz.co.obretor.ondemand.common.model.Profile

class NoOpProfileObserver : SingleObserver<Profile> {
    override fun onSuccess(result: Profile) {
        // no op
    }

    override fun onSubscribe(d: Disposable) {
        // no op
    }

    override fun onError(e: Throwable) {
        // no op
    }
}
