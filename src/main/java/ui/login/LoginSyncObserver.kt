/*
 * Finishes login after bookmark-id syncing. On success the ids are saved through the bookmarks
 * downloader first, and on error login still proceeds, so a failed sync does not block login.
 */
package ui.login

import auth.LoginCallback
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.ui.base.BaseLoginRegistrationFragment
import observers.SingleObserverBase

class LoginSyncObserver(private val fragment: BaseLoginRegistrationFragment, private val callback: LoginCallback) :
    SingleObserverBase<List<String>>() {

    override fun onSuccess(ids: List<String>) {
        OnDemandApp.instance.bookmarksDownloader.saveContentIds(ids)
        fragment.proceedWithLogin(callback)
    }

    override fun onError(e: Throwable) {
        fragment.proceedWithLogin(callback)
    }

}
