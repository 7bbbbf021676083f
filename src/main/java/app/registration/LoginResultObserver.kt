/*
 * Receives the broker's login outcome. Only LoginResult.ALLOWED continues: it swaps in a
 * SegmentHelper carrying the LoginSuccess event, then loads the session's profile and
 * force-reloads feature toggles together, passing both to LoadProfileObserver. Every other result,
 * and any error, calls presenter.showFailure.
 */
package app.registration

import android.util.Pair
import schedulers.SchedulerProvider
import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.play.model.LoginResult
import nz.co.obretor.ondemand.common.model.PageType
import nz.co.obretor.ondemand.common.model.Profile
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.support.features.ToggleController

class LoginResultObserver(private val presenter: ContentIoService) : SingleObserver<LoginResult> {
    override fun onError(e: Throwable) {
        presenter.showFailure()
    }

    override fun onSubscribe(d: Disposable) {}

    override fun onSuccess(result: LoginResult) {
        if (result == LoginResult.ALLOWED) {
            val controller = presenter.controller
            val segmentHelper =
                SegmentHelper(controller?.activity, PageType.OnBoardingVerifyEmail, AnalyticsEvent.LoginSuccess)
            // combineLatest emits once, after both sources have succeeded, and singleOrError turns
            // that single item into a Single. An error from either source goes to
            // LoadProfileObserver.onError.
            presenter.segmentHelper = segmentHelper
            
            // Wait for both the profile and the refreshed feature toggles before continuing
            Observable.combineLatest(
                ServiceProvider2.getBroker().api.getProfile(AppGlobals.application.getSessionId())
                    .toObservable(),
                ToggleController.forceReloadToggles()
                    .toObservable(),
                BiFunction<Profile, Any, Pair<Profile, Any>> { profile, toggles -> Pair(profile, toggles) }
            ).observeOn(SchedulerProvider.mainThread())
                .singleOrError()
                .subscribe(LoadProfileObserver(presenter))
        } else {
            presenter.showFailure()
        }
    }
}
