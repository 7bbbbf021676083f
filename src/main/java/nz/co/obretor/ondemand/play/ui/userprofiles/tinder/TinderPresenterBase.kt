package nz.co.obretor.ondemand.play.ui.userprofiles.tinder

import android.os.Bundle
import app.loading.LoadingIndicatorController
import app.onboarding.tinder.ProfileSaveObserver
import app.onboarding.tinder.TinderView
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.service.PreferencesServiceBroker
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.play.service.OptInFavouritesPayload
import schedulers.SchedulerProvider

/**
 * What the show picker and the marketing opt-in share: the new account's registration details,
 * the shows picked to favourite, and the controller that shows the loading indicator and
 * navigates on.
 */
open class TinderPresenterBase {
    /** The shows picked so far, in the order picked. */
    val selectedItems = LinkedHashSet<ContentLink>()

    /** The shows picked on the show picker, handed to the opt-in ("selectedItems"). */
    val contentLinks = LinkedHashSet<ContentLink>()

    var registrationInfo: RegistrationInfo? = null

    var loadingIndicator: LoadingIndicatorController? = null

    /** The opt-in's name for [loadingIndicator]. */
    var loadingView: LoadingIndicatorController?
        get() = loadingIndicator
        set(value) {
            loadingIndicator = value
        }

    /** Reads the registration details and the picked shows from the screen's arguments. */
    fun loadContentLinks(args: Bundle) {
        registrationInfo = args.getSerializable("extra_user_dto") as? RegistrationInfo
        @Suppress("UNCHECKED_CAST")
        (args.getSerializable("selectedItems") as? Collection<ContentLink>)?.let { contentLinks.addAll(it) }
    }

    /** Saves the picked shows; [failed] when the newsletter sign-up was declined or failed. */
    fun showContent(links: List<ContentLink>, failed: Boolean) = updateSelectedItems(links, failed)

    /** Nothing was picked: the flow goes on with no favourites to save. */
    fun onNoContent() = updateSelectedItems(emptyList(), true)

    /**
     * Sends the picked shows as the onboarding favourites ([optInLater]: the newsletter was not
     * taken up here), then goes on with the account's profiles (ProfileSaveObserver).
     */
    fun updateSelectedItems(items: List<ContentLink>, optInLater: Boolean) {
        loadingIndicator?.showLoadingIndicator()
        val payload = OptInFavouritesPayload.create(items.mapNotNull { it.realize()?.id }, optInLater)
        PreferencesServiceBroker.instance.apiService.setOptInFavourites(AppGlobals.platform, payload)
            .andThen(ServiceProvider2.getBroker().getConsumerProfiles())
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.mainThread())
            .subscribe(ProfileSaveObserver(this))
    }

    fun showEmptyState() {
        (loadingIndicator as? TinderView)?.showEmptyState()
    }

    fun dismiss() {
        loadingIndicator?.activity?.finish()
    }
}
