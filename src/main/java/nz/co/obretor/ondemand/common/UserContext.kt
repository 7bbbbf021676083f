/*
 * Keeps the signed-in session (tokens, the play profile and the consumer profiles) as one object
 * that is stored as encrypted JSON in a private app file. getInstance reads and decrypts that file
 * on every call and builds a fresh object; it falls back to the older cookie-based layout, or to
 * an empty context when the file is missing or unreadable. Methods that call saveToFile rewrite
 * the whole file from every field, while setPlayToken and setLegToken change memory only until the
 * next save. The companion's keyMode is shared by all instances: it is loaded from preferences on
 * the first getInstance, and every save switches it to the device-id key and records that choice.
 */
package nz.co.obretor.ondemand.common

import android.content.Context
import com.welveza.android.util.DeviceUtil
import com.welveza.android.util.IOUtil
import com.welveza.security.EncryptionHelper
import com.welveza.security.PBKDF2AesCbcEncrypter
import com.welveza.security.exception.EncryptionException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Serializable
import java.net.HttpCookie
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.events.ProfileChangedEvent
import nz.co.obretor.ondemand.model.UserProfile
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.play.model.Profile
import nz.co.obretor.ondemand.play.model.UserDetails
import nz.co.obretor.ondemand.play.service.DeviceRegistrationService
import nz.co.obretor.ondemand.play.utility.PlayUtilityManager
import nz.co.obretor.ondemand.push.DeviceTokenRegistry
import nz.co.obretor.ondemand.push.PushManager

class UserContext private constructor() : Serializable {

    /**
     * User record kept in the older layout; getProfile turns it into a Profile and then drops it.
     */
    @SerializedName("currentUser")
    private var currentUser: UserProfile? = null

    @SerializedName("vpt")
    private var playToken: String? = null

    @SerializedName("leg")
    private var legToken: String? = null


    /**
     * Has no SerializedName, so Gson stores it under its field name.
     */
    private var consumerProfiles: List<ConsumerProfile> = listOf()

    fun getConsumerProfiles(): List<ConsumerProfile> {
        return consumerProfiles
    }

    fun setConsumerProfiles(consumerProfiles: List<ConsumerProfile>) {
        this.consumerProfiles = consumerProfiles
        saveToFile()
    }

    @SerializedName("profile")
    private var profile: Profile? = null

    /**
     * Not saved here; the token reaches the file only when another method calls saveToFile.
     */
    fun setPlayToken(playToken: String?) {
        this.playToken = playToken
    }

    fun getPlayToken(): String? {
        return playToken
    }

    fun getLegToken(): String? {
        return legToken
    }

    fun hasPlayToken(): Boolean {
        return playToken != null
    }

    @SerializedName("jwt")
    private var jwtInfo: JwtInfo? = null

    /**
     * The account's access and refresh tokens from the last login or token refresh; saved at once.
     */
    fun saveAuthTokens(jwtInfo: JwtInfo) {
        this.jwtInfo = jwtInfo
        saveToFile()
    }

    fun getJwtInfo(): JwtInfo? = jwtInfo

    /**
     * Logged in while the tokens of a login are kept.
     */
    fun isLoggedIn(): Boolean = jwtInfo != null

    /**
     * Clears the session and its file, then runs the callback.
     */
    fun logout(callback: () -> Unit) {
        clearSession()
        callback()
    }

    /**
     * Builds the profile lazily. If a user record is left from the older layout, its details are
     * copied in and the record is cleared. This conversion is not saved here, so the file keeps
     * the old record until the next save.
     */
    fun getProfile(): Profile {
        if (profile == null) {
            profile = Profile()
            if (currentUser != null) {
                copyUserDetails(currentUser!!)
                currentUser = null
            }
        }

        return profile!!
    }

    /**
     * With no stored profile id, the first account owner wins; otherwise the first profile whose
     * id matches wins. If nothing matches, the last profile is used, and null is returned when the
     * list is empty. Example: for [A owner, B id 5], id 5 gives B, no id gives A, and id 9 gives
     * B.
     */
    fun getCurrentConsumerProfile(): ConsumerProfile? {
        val activeId = OnDemandApp.instance.preferences.currentProfileId
        consumerProfiles.forEach {
            if ((activeId == null && it.accountOwner) || it.id == activeId) {
                return it
            }
        }
        return consumerProfiles.lastOrNull()
    }

    /**
     * Like the two checks below, this defaults to true when there is no current consumer profile.
     */
    fun isCurrentProfileAutoplayEnabled(): Boolean {
        val profile = getCurrentConsumerProfile()
        return profile?.autoplay ?: true
    }

    fun isCurrentProfileNotificationsEnabled(): Boolean {
        val profile = getCurrentConsumerProfile()
        return profile?.allowedPushNotifications() ?: true
    }

    fun isCurrentProfilePersonalisationEnabled(): Boolean {
        val profile = getCurrentConsumerProfile()
        return profile?.personalisation ?: true
    }

    /**
     * A null argument keeps the existing profile but still saves. A non-null one is stored, and
     * then the crash key (empty when there is no consumer id), the push credential check, the
     * warm-up and the change event run in that order. All of them run before the file is written.
     */
    fun setProfile(profile: Profile?) {
        if (profile != null) {
            this@UserContext.profile = profile
            FirebaseCrashlytics.getInstance().setCustomKey("consumer_id", profile.getConsumerId() ?: "")
            PushManager.getInstance().checkCredentials()
            PlayUtilityManager.getInstance().warmUp()
            OnDemandApp.postEvent(ProfileChangedEvent())
        }


        saveToFile()
    }

    fun setLegToken(legToken: String?) {
        this.legToken = legToken
    }

    /**
     * Needs profile to be set already. It marks the profile as not anonymous and sets the status
     * to "verified" only for verified users, otherwise to null.
     */
    private fun copyUserDetails(userProfile: UserProfile) {
        profile!!.setAnonymous(false)
        val userDetails = UserDetails()
        userDetails.setUserHash(userProfile.userHashValue)
        userDetails.setFirstName(userProfile.firstName)
        userDetails.setEmail(userProfile.email)
        userDetails.setStatus(if (userProfile.verified) "verified" else null)
        profile!!.setUserDetails(userDetails)
    }

    /**
     * Expects a non-null user. When it is reached from getInstance, any failure is caught there
     * and an empty context is returned instead.
     */
    private fun resetProfile(userProfile: UserProfile?) {
        profile = Profile()
        copyUserDetails(userProfile!!)
        saveToFile()
    }

    /**
     * setConsumerProfiles already saves once. The second save below is what writes the fully
     * cleared state. Push tokens are unregistered only after the file has been cleared.
     */
    private fun clearSession() {
        PlayUtilityManager.getInstance().invalidate()
        OnDemandApp.instance.preferences.currentProfileId = null
        setConsumerProfiles(listOf())
        playToken = null
        profile = null
        currentUser = null
        legToken = null
        jwtInfo = null
        saveToFile()
        DeviceTokenRegistry.unregisterTokenForAllProfiles()
    }

    /**
     * Serialises this whole object with Gson. IO and encryption errors are only printed, so memory
     * can then differ from the file.
     */
    private fun saveToFile() {
        try {
            val gson = GsonBuilder().create()

            val serializedJson = gson.toJson(this)

            // The key mode moves to the device id before encrypting, and the preference is updated
            // so that the next getInstance decrypts with the same key.
            if (UserContext.keyMode != ENCRYPTION_MODE_DEVICE_ID) {
                UserContext.keyMode = ENCRYPTION_MODE_DEVICE_ID
                OnDemandApp.instance.preferences.userStorageEncryptionVersion = UserContext.keyMode
            }

            val encrypter = UserContext.encrypter()

            val encryptedData = encrypter.encrypt(serializedJson)
            // MODE_PRIVATE replaces any earlier file contents.
            val fos = OnDemandApp.instance.applicationContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)
            fos.use {
                it.write(encryptedData)
                it.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: EncryptionException) {
            e.printStackTrace()
        }

    }

    /**
     * The session is cleared on both paths. On the remote path it happens only after the logout
     * call finishes or fails, so the session stays intact until then.
     */
    fun refreshSession(shouldLogUserIn: Boolean) {
        if (shouldLogUserIn && !OnDemandApp.instance.isInAppPurchase) {
            DeviceRegistrationService.getInstance()
                    .logout(FirebaseInstanceId.getInstance().token)
                    .subscribe(object : CompletableObserver {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onError(e: Throwable) {
                            clearSession()
                        }

                        override fun onComplete() {
                            clearSession()
                        }
                    })
        } else {
            clearSession()
        }
    }

    /**
     * Older stored layout that used the same keys but held the tokens as HttpCookie objects. The
     * getters return just the cookie values, or null.
     */
    private inner class OldUserContextWithHttpCookies : Serializable {

        @SerializedName("currentUser")
        private val currentUser: UserProfile? = null


        @SerializedName("vpt")
        private val vptCookie: HttpCookie? = null

        @SerializedName("leg")
        private val legCookie: HttpCookie? = null

        fun getUser(): UserProfile? {
            return currentUser
        }

        fun getLegValue(): String? {
            return if (legCookie != null) {
                legCookie!!.value
            } else null
        }

        fun getVptValue(): String? {
            return if (vptCookie != null) {
                vptCookie!!.value
            } else null
        }
    }

    companion object {
        private const val FILE_NAME = "current_context.json"
        private val CLASS_NAME = UserContext::class.java.simpleName
        val TAG: String = CLASS_NAME

        private const val ENCRYPTION_MODE_UNKNOWN = -1
        private const val ENCRYPTION_MODE_ANDROID_ID = 0
        private const val ENCRYPTION_MODE_DEVICE_ID = 1

        /**
         * Starts as unknown and is filled from preferences on the first getInstance.
         */
        private var keyMode = ENCRYPTION_MODE_UNKNOWN

        /**
         * Both modes use 1000 iterations and 256 as the last argument; only the password source
         * differs.
         */
        private fun encrypter(): EncryptionHelper {
            var encrypter: PBKDF2AesCbcEncrypter

            // The older mode derives the key from a fixed string, the current one from the device id
            if (UserContext.keyMode == UserContext.ENCRYPTION_MODE_ANDROID_ID) {
                val password = String.format("%s,%s", "android_id", "l")
                encrypter = PBKDF2AesCbcEncrypter(password, 1000, 256)
            } else {
                encrypter = PBKDF2AesCbcEncrypter(DeviceUtil.getDeviceId(OnDemandApp.instance, false), 1000, 256)
            }

            return EncryptionHelper(encrypter)
        }

        /**
         * Nothing is cached: each call reads and decrypts the file and returns a new object.
         */
        @JvmStatic
        fun getInstance(): UserContext {
            if (UserContext.keyMode == ENCRYPTION_MODE_UNKNOWN) {
                UserContext.keyMode = OnDemandApp.instance.preferences.userStorageEncryptionVersion
            }

            var fis: FileInputStream? = null
            try {
                fis = OnDemandApp.instance.applicationContext.openFileInput(FILE_NAME)
                val encryptedData = IOUtil.readToByteArray(fis)

                // Decrypts with the mode loaded above, which is the one recorded by the last save.
                val jsonData = encrypter().decryptAsString(encryptedData)
                val gson = GsonBuilder().create()

                try {
                    // If the current layout fails to parse, the same JSON is retried as the older
                    // layout.
                    return gson.fromJson(jsonData, UserContext::class.java)
                } catch (ex: Exception) {
                    //CHECK FOR LEGACY FORMAT
                    return parseLegacy(jsonData)
                }
            } catch (e: FileNotFoundException) {
                // No stored context yet
            } catch (e: Throwable) {
                e.printStackTrace()
            } finally {
                // Runs on every path, including the early returns.
                IOUtil.silentClose(fis)
            }

            // Reached when the file is missing or when reading, decrypting or legacy parsing
            // fails.
            return UserContext()
        }

        /**
         * resetProfile saves, so a legacy file is rewritten at once in the current layout with the
         * device-id key.
         */
        private fun parseLegacy(jsonData: String): UserContext {
            val oldUserContext = GsonBuilder().create().fromJson<OldUserContextWithHttpCookies>(jsonData, OldUserContextWithHttpCookies::class.java)
            val result = UserContext()
            result.setLegToken(oldUserContext.getLegValue())
            result.setPlayToken(oldUserContext.getVptValue())
            result.resetProfile(oldUserContext.getUser())
            return result
        }
    }
}
