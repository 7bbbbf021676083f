/*
 * Stores app and per-profile settings in the private SharedPreferences file named "preference".
 * Each value is a property whose getter reads it with a default and whose setter writes it
 * asynchronously through apply(). Closed-caption language choices are kept as one JSON document of
 * per-profile entries, parsed with Gson and cached in memory after the first read or write. Two
 * integer maps sit beside the stored values in memory only. The language methods depend on
 * currentProfileId, so it must be set before a language can be saved or read.
 */
package nz.co.obretor.ondemand.common

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.HashMap

/**
 * Wrapper class for [android.content.SharedPreferences]
 */
open class Preference(context: Context) {

    /**
     * Key names under which each value is stored; renaming one makes existing installs lose the
     * value saved under the old name.
     */
    companion object {
        private const val KEY_PLAY_VIDEO_USING_DATA = "key_play_video_using_data"
        private const val KEY_SEEN_NOTIFICATION_SPLASH = "key_seen_notification_splash"
        private const val KEY_NOTIFICATION_ID = "key_notification_id"
        private const val KEY_SEGMENT_SESSIONID = "KEY_SEGMENT_SESSIONID"
        private const val KEY_USER_STORAGE_ENCRYPTION_VERSION = "KEY_USER_STORAGE_ENCRYPTION_VERSION"
        private const val KEY_GA_CLIENT_ID = "key_ga_client_id"
        private const val KEY_NEED_TO_SHOW_PROFILE_PROMO = "KEY_NEED_TO_SHOW_PROFILE_PROMO"
        private const val KEY_CURRENT_PROFILE_ID = "KEY_CURRENT_PROFILE_ID"
        private const val KEY_LAST_IN_APP_MESSAGE = "KEY_LAST_IN_APP_MESSAGE"
        private const val KEY_SEEN_CAST_OVERLAY = "KEY_SEEN_CAST_OVERLAY"
        private const val KEY_CAST_OVERLAY_COUNT = "KEY_CAST_OVERLAY_COUNT"
        private const val KEY_LAST_SYNCED_PUSH = "KEY_LAST_SYNCED_PUSH"
        private const val KEY_HAS_PUSH_TOKEN = "KEY_HAS_PUSH_TOKEN"
        private const val KEY_SELECTED_CC = "KEY_SELECTED_CC"
    }

    val sharedPreferences: SharedPreferences
    /**
     * In-memory copy of the parsed caption settings; null until the first language save or lookup,
     * then kept in step with the JSON because only saveLanguageForCurrentProfile writes it.
     */
    private var currentCcSettings: CCSettings? = null
    /**
     * True when the app has not been updated since it was installed; it sets the default for
     * overlay behaviour.
     */
    private val firstInstall: Boolean
    /**
     * Memory-only values keyed by string; they are never written to SharedPreferences.
     */
    private val primaryIntCache = HashMap<String, Int>()
    private val secondaryIntCache = HashMap<String, Int>()

    init {
        // Open or create the "preference" SharedPreferences file for this context
        sharedPreferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE)

        // Install and last-update times are equal only until the first update, so an updated app
        // reads false; any lookup failure also gives false.
        firstInstall = try {
            @Suppress("DEPRECATION")
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.firstInstallTime == packageInfo.lastUpdateTime
        } catch (e: Exception) {
            false
        }
    }

    var isPlayVideoUsingData: Boolean
        get() = sharedPreferences.getBoolean(KEY_PLAY_VIDEO_USING_DATA, true)
        set(isPlayUsingData) = sharedPreferences.edit()
                .putBoolean(KEY_PLAY_VIDEO_USING_DATA, isPlayUsingData)
                .apply()

    val isNotificationSplashSeen: Boolean
        get() = sharedPreferences.getBoolean(KEY_SEEN_NOTIFICATION_SPLASH, false)

    var notificationId: Int
        get() = sharedPreferences.getInt(KEY_NOTIFICATION_ID, 0)
        set(id) = sharedPreferences.edit().putInt(KEY_NOTIFICATION_ID, id).apply()

    var segmentSessionId: String
        get() = sharedPreferences.getString(KEY_SEGMENT_SESSIONID, "") ?: ""
        set(sessionid) = sharedPreferences.edit().putString(KEY_SEGMENT_SESSIONID, sessionid).apply()

    var userStorageEncryptionVersion: Int
        get() = sharedPreferences.getInt(KEY_USER_STORAGE_ENCRYPTION_VERSION, 0)
        set(version) = sharedPreferences.edit().putInt(KEY_USER_STORAGE_ENCRYPTION_VERSION, version).apply()

    var gaClientId: String?
        get() = sharedPreferences.getString(KEY_GA_CLIENT_ID, null)
        set(gaClientId) = sharedPreferences.edit().putString(KEY_GA_CLIENT_ID, gaClientId).apply()

    fun markNotificationSplashSeen() {
        sharedPreferences.edit().putBoolean(KEY_SEEN_NOTIFICATION_SPLASH, true).apply()
    }

    var isNeedToShowProfilePromo: Boolean
        get() = sharedPreferences.getBoolean(KEY_NEED_TO_SHOW_PROFILE_PROMO, false)
        set(isNeedToShow) = sharedPreferences.edit().putBoolean(KEY_NEED_TO_SHOW_PROFILE_PROMO, isNeedToShow).apply()

    var currentProfileId: String?
        get() = sharedPreferences.getString(KEY_CURRENT_PROFILE_ID, null)
        set(profileId) = sharedPreferences.edit().putString(KEY_CURRENT_PROFILE_ID, profileId).apply()

    /**
     * Shares its key with lastInAppMessageTimestamp, so both properties read and write the same
     * stored value.
     */
    var lastInAppMessageTime: Long
        get() = sharedPreferences.getLong(KEY_LAST_IN_APP_MESSAGE, 0)
        set(time) = sharedPreferences.edit().putLong(KEY_LAST_IN_APP_MESSAGE, time).apply()

    /**
     * With nothing stored, a first install reads false so the overlay can show, while an updated
     * app reads true.
     */
    var isSeenCastOverlay: Boolean
        get() = sharedPreferences.getBoolean(KEY_SEEN_CAST_OVERLAY, !firstInstall)
        set(isSeen) = sharedPreferences.edit().putBoolean(KEY_SEEN_CAST_OVERLAY, isSeen).apply()

    /**
     * Overlays such as the Cast introduction show unasked only on a first install.
     */
    val showOverlaysByDefault: Boolean
        get() = firstInstall

    /**
     * How often the Cast introduction overlay was shown.
     */
    val castOverlayCount: Int
        get() = sharedPreferences.getInt(KEY_CAST_OVERLAY_COUNT, 0)

    fun incrementCastOverlayCount() {
        // Reads the current count and writes it back plus one; from an empty store the first call
        // stores 1.
        sharedPreferences.edit().putInt(KEY_CAST_OVERLAY_COUNT, castOverlayCount + 1).apply()
    }

    var lastSyncedPush: String?
        get() = sharedPreferences.getString(KEY_LAST_SYNCED_PUSH, null)
        set(token) = sharedPreferences.edit().putString(KEY_LAST_SYNCED_PUSH, token).apply()

    var lastInAppMessageTimestamp: Long
        get() = sharedPreferences.getLong(KEY_LAST_IN_APP_MESSAGE, 0)
        set(timestamp) = sharedPreferences.edit().putLong(KEY_LAST_IN_APP_MESSAGE, timestamp).apply()

    /**
     * Writes 0, the same value the getters return when nothing is stored.
     */
    fun resetLastInAppMessageTime() {
        lastInAppMessageTimestamp = 0
    }

    /**
     * Note, the any preference regarding the profile state should be added here
     */
    fun clearProfileState() {
        // Removes only profile-bound keys; caption languages under KEY_SELECTED_CC stay, since
        // each entry already carries its profile id.
        sharedPreferences.edit()
                .remove(KEY_CURRENT_PROFILE_ID)
                .remove(KEY_SEEN_NOTIFICATION_SPLASH)
                .remove(KEY_NEED_TO_SHOW_PROFILE_PROMO)
                .remove(KEY_HAS_PUSH_TOKEN)
                .remove(KEY_LAST_SYNCED_PUSH)
                .apply()
    }

    /**
     * Raw JSON of CCSettings; only this class can write it.
     */
    private var selectedCc: String?
        get() = sharedPreferences.getString(KEY_SELECTED_CC, null)
        private set(settings) = sharedPreferences.edit().putString(KEY_SELECTED_CC, settings).apply()

    fun saveLanguageForCurrentProfile(selected: String) {
        // Without a current profile nothing is saved.
        val profileId = currentProfileId ?: return
        val json = selectedCc

        // Prefers the cached settings; otherwise parses the stored JSON, and missing or
        // unparseable JSON starts from an empty list, which the save below then overwrites.
        val ccSettings: CCSettings = currentCcSettings ?: if (json == null) {
            CCSettings()
        } else {
            try {
                GsonBuilder().create().fromJson(json, CCSettings::class.java)
            } catch (error: Exception) {
                CCSettings()
            }
        }

        // Replaces any entry for this profile: with [A:en, B:mi] and profile A choosing fr, the
        // list becomes [B:mi, A:fr].
        val filteredCCSettings = ccSettings.settings.filter { it.profileId != profileId }.toMutableList()
        val newSetting = CCSetting().apply {
            this.profileId = profileId
            this.language = selected
        }
        filteredCCSettings.add(newSetting)

        ccSettings.settings = filteredCCSettings
        // The cache is updated before writing, so a later lookup sees the change without parsing
        // again.
        currentCcSettings = ccSettings

        selectedCc = GsonBuilder().create().toJson(ccSettings, CCSettings::class.java)
    }

    fun getLanguageForCurrentProfile(): String? {
        if (currentCcSettings == null) {
            val json = selectedCc
            currentCcSettings = if (json == null) {
                CCSettings()
            } else {
                try {
                    GsonBuilder().create().fromJson(json, CCSettings::class.java)
                } catch (e: Exception) {
                    CCSettings()
                }
            }
        }

        val ccSettings = currentCcSettings ?: return null

        val currentProfileId = currentProfileId
        // With no current profile this returns null, because entries with a null profileId are
        // skipped and no other id can equal null.
        return ccSettings.settings.firstOrNull { it.profileId != null && it.profileId == currentProfileId }?.language
    }

    fun putPrimaryInt(key: String, value: Int) {
        if (key.isBlank()) return
        // Only positive values are kept; zero or a negative value removes the key, so the getter
        // then returns null.
        if (value > 0) {
            primaryIntCache[key] = value
        } else {
            primaryIntCache.remove(key)
        }
    }

    fun putSecondaryInt(key: String, value: Int) {
        // Same rules as putPrimaryInt: blank keys are ignored and non-positive values remove the
        // entry.
        if (key.isBlank()) return
        if (value > 0) {
            secondaryIntCache[key] = value
        } else {
            secondaryIntCache.remove(key)
        }
    }

    fun getPrimaryInt(key: String): Int? {
        return primaryIntCache[key]
    }

    fun getSecondaryInt(key: String): Int? {
        return secondaryIntCache[key]
    }

    fun clearPrimaryInts() {
        primaryIntCache.clear()
    }

    fun clearSecondaryInts() {
        secondaryIntCache.clear()
    }

    /**
     * Gson shape of the stored JSON, for example {"settings":[{"profileId":"A","language":"en"}]}.
     */
    class CCSettings : Serializable {
        @SerializedName("settings")
        var settings: List<CCSetting> = listOf()
    }

    class CCSetting : Serializable {
        @SerializedName("profileId")
        var profileId: String? = null

        @SerializedName("language")
        var language: String? = null
    }
}
