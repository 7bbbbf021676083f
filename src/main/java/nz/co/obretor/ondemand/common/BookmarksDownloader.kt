package nz.co.obretor.ondemand.common

import android.content.SharedPreferences

/**
 * Keeps the content ids that the account has bookmarked (the videos whose position its profiles
 * have saved), as the login's bookmark sync (ui.login.LoginSyncObserver) fetched them.
 */
class BookmarksDownloader(private val preferences: SharedPreferences) {

    fun saveContentIds(ids: List<String>) {
        preferences.edit().putStringSet(KEY_CONTENT_IDS, ids.toSet()).apply()
    }

    companion object {
        const val KEY_CONTENT_IDS = "KEY_BOOKMARKED_CONTENT_IDS"
    }
}
