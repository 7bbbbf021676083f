package nz.co.obretor.ondemand.ui.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import nz.co.obretor.ondemand.common.model.MenuLink
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.model.Belt
import nz.co.obretor.ondemand.play.model.page.Page
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The home screen's state: the menu's links (one top tab each), the selected tab, the page of
 * that tab as belts, and the collapse / expand / reselect events of the screen.
 */
class HomeViewModel : ViewModel() {

    val menuLinks = MutableLiveData<List<MenuLink>>()
    val page = MutableLiveData<Page>()
    val belts = MutableLiveData<List<Belt>>()
    val error = MutableLiveData<Throwable?>()

    // Events: observers are told each time the value is set (to null).
    val reselectEvent = MutableLiveData<Unit?>()
    val collapseEvent = MutableLiveData<Unit?>()
    val expandEvent = MutableLiveData<Unit?>()

    var loadJob: Job? = null
    var selectedTab = 0

    var appBarScrolling = true
    var collapsed = false
    var lastCollapsed = false
    var collapseChanged = false
    var lastScrollY = 0

    fun usesAppBarScrolling(): Boolean = appBarScrolling

    /**
     * Loads the menu (from the broker's cache unless [fresh]) and then the selected tab's page.
     */
    fun load(fresh: Boolean = false) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val menu = ServiceProvider2.getContentServiceBroker().getMenuItems(!fresh).await()
                val links = menu.items.orEmpty().filter { it.link != null }
                menuLinks.value = links
                links.getOrNull(selectedTab)?.link?.let { showPage(it) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                error.value = e
            }
        }
    }

    /**
     * Drops the cached menu and pages and loads both again.
     */
    fun reload() {
        ServiceProvider2.getContentServiceBroker().clearCache()
        load(true)
    }

    fun loadLink(link: String) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                showPage(link)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                error.value = e
            }
        }
    }

    private suspend fun showPage(link: String) {
        val loaded = ContentServiceBroker.getPage(ServiceProvider2.getContentServiceBroker(), link).await()
        error.value = null
        page.value = loaded
        // The page's modules in slot order (hero, top, main, below); empty modules make no belt.
        belts.value = listOfNotNull(loaded.heroSlot, loaded.topSlot, loaded.mainSlot, loaded.belowSlot)
            .flatMap { it.modules }
            .filter { it.items.isNotEmpty() }
            .map { module -> Belt(module).apply { setBeltPath(link) } }
    }

    private suspend fun <T : Any> Single<T>.await(): T = suspendCancellableCoroutine { continuation ->
        var disposable: Disposable? = null
        disposable = subscribe({ continuation.resume(it) }, { continuation.resumeWithException(it) })
        continuation.invokeOnCancellation { disposable?.dispose() }
    }
}
