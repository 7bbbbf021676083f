package nz.co.obretor.ondemand.common.service

import android.app.Activity
import nz.co.obretor.ondemand.play.model.embedded.Show

/**
 * The account's own settings as screens change them: here, the shows on the profile's My List.
 */
class AccountService private constructor() {

    /** Puts [show] on My List ([state] true) or takes it off, for the screen [activity]. */
    fun setFavourite(state: Boolean, show: Show, activity: Activity) {
        PreferencesHelper.setShowFavourite(show, state)
    }

    companion object {
        private val INSTANCE = AccountService()

        @JvmStatic
        fun instance(): AccountService = INSTANCE
    }
}
