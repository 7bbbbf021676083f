package nz.co.obretor.ondemand.common.service

import io.reactivex.Completable
import io.reactivex.internal.operators.single.SingleFlatMapCompletable

import java.util.Collections
import java.util.TreeSet

import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.model.ConsumerProfileRequest
import nz.co.obretor.ondemand.common.model.Email
import nz.co.obretor.ondemand.common.model.EndPoint
import nz.co.obretor.ondemand.common.model.LoginCredentials
import nz.co.obretor.ondemand.common.model.TokenRequest
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo

import e1.a_2

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import v7.r_2

/**
 * Wraps the authenticated and unauthenticated Retrofit services. Toggles go through
 * apiServiceUnAuth and every other call goes through apiService.
 */
class ConsumerServiceBroker(private val apiService: ConsumerService, private val apiServiceUnAuth: ConsumerServiceUnAuth) {

    /**
     * Sends the literal "android" rather than AppGlobals.getPlatform(), unlike the other
     * platform-aware calls.
     */
    fun checkVersionStatus() =
        this.apiService.checkVersionStatus("android")
            .j { response -> response.body() }

    /**
     * A non-2xx response does not fail the HTTP Single itself. DeleteProfileTask turns it into an
     * error of the returned Completable.
     */
    fun deleteConsumerProfile(profileId: String) =
        SingleFlatMapCompletable(this.apiService.deleteConsumerProfile(profileId)) { response ->
            Completable.fromRunnable(DeleteProfileTask(response))
        }

    fun editConsumerProfile(profileId: String, model: ConsumerProfileRequest?) =
        this.apiService.editConsumerProfile(profileId, model)
            .j { response -> response.isSuccessful }

    fun getConsumerProfiles() =
        this.apiService.getConsumerProfiles()
            .j { profiles -> profiles }

    fun getProfileIcons() =
        this.apiService.getProfileIcons(AppGlobals.getPlatform())
            .j { icons -> icons }

    fun getToggles() =
        this.apiServiceUnAuth.getToggles()
            .j { toggles -> toggles }

    fun login(email: String, password: String) =
        this.apiService.login(LoginCredentials(email, password), AppGlobals.getPlatform())
            .g { response ->
                storeAuthHeaders(response.headers(), "")
                // The Boolean from storeAuthHeaders is ignored, so profiles are still requested
                // when no "aat" header came back.
                getConsumerProfiles()
            }

    fun refreshToken(token: String) =
        SingleFlatMapCompletable(this.apiService.refreshToken(TokenRequest(token), AppGlobals.getPlatform())) { response ->
            storeAuthHeaders(response.headers(), token)
            Completable.complete()
        }
                .e()

    fun register(model: RegistrationInfo?) =
        this.apiService.register(model)
            .g { response ->
                storeAuthHeaders(response.headers(), "")
                // As with login, profiles are requested whether or not an "aat" header was stored.
                getConsumerProfiles()
            }

    fun sendResetEmail(email: String) =
        this.apiService.sendResetEmail(Email(email), AppGlobals.getPlatform())

    /**
     * The app id and version string are fixed literals, not values read from the build.
     */
    fun createEndPoint(token: String, pushToken: String?, pushEnabled: Boolean) =
        this.apiService.createEndPoint(AppGlobals.getPlatform(),
            EndPoint(token, pushToken, "nz.co.obretor.ondemand.phone.android", "v6.1.0, build 1216", pushEnabled))

    companion object {

        /**
         * Saves the auth tokens found in the given headers. Returns true if an access token was found.
         */
        @JvmStatic
        fun storeAuthHeaders(headers: r_2, refreshToken: String): Boolean {
            /*
             Find our required header values based on the list of header names.

             Case insensitive sort for header names we want values for.
             */
            val cookieNames = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
            // Collects every header name into the case-insensitive set, so names differing only in
            // case, such as "AAT" and "aat", become one entry.
            var i = 0
            val count = headers.g()
            while (i < count) {
                cookieNames.add(headers.d(i))
                i++
            }

            // Only store if AAT was found.
            var aat: String? = null

            // Default to passed in value if we don't have one in the headers.
            var aft = refreshToken

            // Default if no aat_expires_in header.
            var aatExpiresInSeconds = 60L

            // Iterate through the sorted header names, these are easier to match.
            for (name in Collections.unmodifiableSet(cookieNames)) {
                // Each name is visited once, and the match ignores case the same way the set does.
                if ("aat".equals(name, ignoreCase = true)) {
                    aat = headers.c(name)
                } else if ("aft".equals(name, ignoreCase = true)) {
                    val aftTmp = headers.c(name)
                    // An empty or absent "aft" value is ignored, so the passed-in refresh token is
                    // kept.
                    if (aftTmp != null && aftTmp.isNotEmpty()) {
                        aft = aftTmp
                    }
                } else if ("aat_expires_in".equals(name, ignoreCase = true)) {
                    val secondTmp = headers.c(name)
                    if (secondTmp != null) {
                        // A non-numeric value such as "soon" leaves the 60 second default, while
                        // "3600" gives 3600.
                        val second = secondTmp.toLongOrNull()
                        if (second != null)
                            aatExpiresInSeconds = second
                    }
                }
            }

            // Tokens are saved only when a non-empty "aat" was found. Otherwise nothing is stored
            // and false is returned.
            return if (aat != null && aat.isNotEmpty()) {
                //store auth token details
                AppGlobals.getApplication().saveAuthTokens(aat, aft, aatExpiresInSeconds)
                true
            } else {
                false
            }
        }

        @JvmField
        val instance: ConsumerServiceBroker = run {

            // Both services share the same OkHttp client and call-adapter scheduler, but each uses
            // its own interface's Gson.
            val apiService = Retrofit.Builder()
                .client(AppGlobals.getOkHttpClient())
                .addCallAdapterFactory(
                    RxJava2CallAdapterFactory.createWithScheduler(
                        a_2.c
                    )
                )
                .addConverterFactory(GsonConverterFactory.create(ConsumerService.gson))
                .baseUrl("https://backend.example")
                .build().create(ConsumerService::class.java)

            val apiServiceUnAuth = Retrofit.Builder()
                .client(AppGlobals.getOkHttpClient())
                .addCallAdapterFactory(
                    RxJava2CallAdapterFactory.createWithScheduler(
                        a_2.c
                    )
                )
                .addConverterFactory(GsonConverterFactory.create(ConsumerServiceUnAuth.gson))
                .baseUrl("https://backend.example")
                .build().create(ConsumerServiceUnAuth::class.java)

            ConsumerServiceBroker(apiService, apiServiceUnAuth)
        }
    }
}
