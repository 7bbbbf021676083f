/*
 * Holds the live-video screen's state: a fullscreen flag, the mutable LiveData behind two ad
 * overlays (one shown while an ad plays, one after an ad is tapped), and a page loader. The
 * overlay fields are bundled into adOverlay, so observers receive them typed as read-only LiveData
 * while code in the module posts values to the mutable fields. loadPage fetches a Page from the
 * content broker and hands the result, delivered on the main thread, to a ContentCallback wrapping
 * this DataSource. ViewModelFactory builds instances from the app and remote config.
 */
package nz.co.obretor.ondemand.ui.video.live

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import schedulers.SchedulerProvider

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.service.ServiceProvider2

import datasource.ContentCallback
import datasource.DataSource

class LiveVideoViewModel(
    internal val app: OnDemandApp,
    private val firebaseRemoteConfig: FirebaseRemoteConfig
): DataSource<Page>() {

    /**
     * Tracks whether the video player is currently in fullscreen mode.
     */
    var fullScreenMode: Boolean = false

    /**
     * Exposes the overlay fields typed as LiveData, so holders of adOverlay can observe them but
     * not post values through this reference.
     */
    data class Event(
        val adPlayingViewVisible: LiveData<Boolean>,
        val adPlayingPrefixText: LiveData<String>,
        val adPlayingCountdownText: LiveData<String>,
        val adTappedViewVisible: LiveData<Boolean>,
        val adTappedPrefixText: LiveData<String>,
        val adTappedCountdownText: LiveData<String>,
        val adTappedPostfixText: LiveData<String>,
        val adTappedProgress: LiveData<Int>
    )

    /**
     * State for the overlay shown while an ad is playing; internal so module code can set it.
     */
    internal val adPlayingViewVisible = MutableLiveData<Boolean>()
    internal val adPlayingPrefixText = MutableLiveData<String>()
    internal val adPlayingCountdownText = MutableLiveData<String>()

    /**
     * State for the overlay shown after an ad is tapped, including an integer progress value.
     */
    internal val adTappedViewVisible = MutableLiveData<Boolean>()
    internal val adTappedPrefixText = MutableLiveData<String>()
    internal val adTappedCountdownText = MutableLiveData<String>()
    internal val adTappedPostfixText = MutableLiveData<String>()
    internal val adTappedProgress = MutableLiveData<Int>()

    /**
     * Wraps the same instances declared above, so values set on the mutable fields show up here.
     * It must stay below them, because Kotlin initializes properties in declaration order and they
     * would still be null.
     */
    val adOverlay = Event(
        adPlayingViewVisible,
        adPlayingPrefixText,
        adPlayingCountdownText,
        adTappedViewVisible,
        adTappedPrefixText,
        adTappedCountdownText,
        adTappedPostfixText,
        adTappedProgress
    )

    /**
     * The broker emits the page, observeOn moves delivery to the main thread, and ContentCallback
     * receives this DataSource as its target.
     */
    fun loadPage(link: String) {
        ContentServiceBroker.getPage(ServiceProvider2.getContentServiceBroker(), link).
        observeOn(SchedulerProvider.mainThread()).
        subscribe(ContentCallback<Page>(this))
    }

    class ViewModelFactory(
        private val app: OnDemandApp,
        private val firebaseRemoteConfig: FirebaseRemoteConfig
    ) : ViewModelProvider.Factory {

        /**
         * Ignores modelClass and always returns a LiveVideoViewModel, so the unchecked cast holds
         * only when a LiveVideoViewModel is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = LiveVideoViewModel(app, firebaseRemoteConfig) as T
    }
}
