/*
 * Wraps two Retrofit services, one sent with authentication and one without, so that callers
 * receive RxJava Singles and Completables shaped for the app instead of raw HTTP responses. Most
 * methods pass AppGlobals.platform through and either unwrap a field from the response body or
 * turn the HTTP status into a Boolean or an error. Login, registration and token refresh send
 * response headers through storeAuthHeaders, which saves the tokens through
 * AppGlobals.application. The shared instance builds both services once, on the IO scheduler and
 * the shared OkHttp client.
 */
package nz.co.obretor.ondemand.common.service

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.internal.operators.single.SingleFlatMapCompletable

import java.util.Collections
import java.util.TreeSet

import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.model.ConsumerProfileRequest
import nz.co.obretor.ondemand.play.model.Email
import nz.co.obretor.ondemand.common.model.EndPoint
import nz.co.obretor.ondemand.play.model.LoginCredentials
import nz.co.obretor.ondemand.play.model.TokenRequest
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo

import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import okhttp3.Headers

/**
 * apiService carries the authenticated calls; apiServiceUnAuth is used only by getToggles.
 */
class ConsumerServiceBroker(val apiService: ConsumerService, val apiServiceUnAuth: ConsumerServiceUnAuth) {

    /** The authenticated service itself, for calls the broker does not wrap (e.g. createProfile). */
    val api: ConsumerService get() = apiService

    /**
     * Sends the fixed platform "android" rather than AppGlobals.platform, and hands each response
     * to ConsumerServiceBrokerCheckVersionStatus1.
     */
    fun checkVersionStatus() =
        this.apiService.checkVersionStatus("android")
            .map { response -> ConsumerServiceBrokerCheckVersionStatus1(response) }

    /**
     * The Completable runs DeleteProfileTask only after the delete Single succeeds; a non-2xx
     * response makes the task throw, which surfaces as onError.
     */
    fun deleteConsumerProfile(profileId: String) =
        SingleFlatMapCompletable(this.apiService.deleteConsumerProfile(profileId)) { response ->
            Completable.fromRunnable(DeleteProfileTask(response))
        }

    /**
     * Deletes the signed-in account; a response other than 2xx fails the Single with its
     * HttpException.
     */
    fun deleteAccount(): Single<Response<Void>> =
        this.apiService.deleteAccount(AppGlobals.platform)
            .map { response -> if (response.isSuccessful) response else throw HttpException(response) }

    /**
     * A non-2xx status emits false rather than an error, so only transport or conversion failures
     * reach onError.
     */
    fun editConsumerProfile(profileId: String, model: ConsumerProfileRequest?) =
        this.apiService.editConsumerProfile(profileId, model)
            .map { response -> response.isSuccessful }

    /**
     * Emits only the profiles field of the response body, not the wrapper object.
     */
    fun getConsumerProfiles() =
        this.apiService.getConsumerProfiles()
            .map { profiles -> profiles.profiles }

    fun getBookmarkedContentIds() =
        this.apiService.getBookmarkedContentIds(AppGlobals.platform)

    fun getProfileIcons() =
        this.apiService.getProfileIcons(AppGlobals.platform)
            .map { icons -> ConsumerServiceBrokerGetProfileIcons1(icons) }

    /**
     * The only broker call routed through the unauthenticated service.
     */
    fun getToggles() =
        this.apiServiceUnAuth.getToggles()
            .map { toggles -> toggles.toggles }

    /**
     * The follow-up Single comes from ConsumerServiceBrokerLogin1, built with this broker and
     * invoked on the login response.
     */
    fun login(email: String, password: String) =
        this.apiService.login(LoginCredentials(email, password), AppGlobals.platform)
            .flatMap { response -> ConsumerServiceBrokerLogin1(this).invoke(response) }

    /**
     * The passed-in token is the fallback refresh token, kept when the response carries no
     * non-empty aft header.
     */
    fun refreshToken(token: String) =
        SingleFlatMapCompletable(this.apiService.refreshToken(TokenRequest(token), AppGlobals.platform)) { response ->
            storeAuthHeaders(response.headers(), token)
            // Completes even when storeAuthHeaders finds no access token; its Boolean result is
            // discarded, and the onErrorComplete that follows also swallows request failures and
            // exceptions.
            Completable.complete()
        }
                .onErrorComplete()

    /**
     * As with login, the follow-up Single comes from ConsumerServiceBrokerRegister1, given this
     * broker and the response.
     */
    fun register(model: RegistrationInfo?) =
        this.apiService.register(model)
            .flatMap { response -> ConsumerServiceBrokerRegister1(this).invoke(response) }

    fun sendResetEmail(email: String) =
        this.apiService.sendResetEmail(Email(email), AppGlobals.platform)

    /**
     * pushToken may be null; the app identifier and build string are fixed literals sent with
     * every endpoint.
     */
    fun createEndPoint(token: String, pushToken: String?, pushEnabled: Boolean) =
        this.apiService.createEndPoint(AppGlobals.platform,
            EndPoint(token, pushToken, "nz.co.obretor.ondemand.phone.android", "v6.1.0, build 1216", pushEnabled))

    companion object {

        /**
         * Saves the auth tokens found in the given headers. Returns true if an access token was found.
         */
        @JvmStatic
        fun storeAuthHeaders(headers: Headers, refreshToken: String): Boolean {
            /*
             Find our required header values based on the list of header names.

             Case insensitive sort for header names we want values for.
             */
            val cookieNames = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
            // Collects every header name into the case-insensitive set, so "AAT" and "aat" become
            // one entry and each name is handled once.
            var i = 0
            val count = headers.size
            while (i < count) {
                cookieNames.add(headers.name(i))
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
                // OkHttp's lookup by name ignores case, so the sorted name finds the header
                // whatever its original casing.
                if ("aat".equals(name, ignoreCase = true)) {
                    aat = headers[name]
                } else if ("aft".equals(name, ignoreCase = true)) {
                    val aftTmp = headers[name]
                    // An empty or missing aft header keeps the fallback refresh token.
                    if (aftTmp != null && aftTmp.isNotEmpty()) {
                        aft = aftTmp
                    }
                } else if ("aat_expires_in".equals(name, ignoreCase = true)) {
                    val secondTmp = headers[name]
                    if (secondTmp != null) {
                        // A value that is not a number, for example "abc", leaves the 60-second
                        // default; "3600" gives 3600. Negative numbers are accepted as they are.
                        val second = secondTmp.toLongOrNull()
                        if (second != null)
                            aatExpiresInSeconds = second
                    }
                }
            }

            // Nothing is saved unless aat is present and non-empty; the three values are stored
            // together.
            return if (aat != null && aat.isNotEmpty()) {
                //store auth token details
                AppGlobals.application.saveAuthTokens(aat, aft, aatExpiresInSeconds)
                true
            } else {
                false
            }
        }

        // Built when the companion is first initialised. Both services share
        // AppGlobals.okHttpClient and run requests on Schedulers.io(); they differ only in
        // interface and Gson configuration.
        @JvmField
        val instance: ConsumerServiceBroker = run {

            // The authenticated service decodes with ConsumerService.gson.
            val apiService = Retrofit.Builder()
                .client(AppGlobals.okHttpClient)
                .addCallAdapterFactory(
                    RxJava2CallAdapterFactory.createWithScheduler(
                        Schedulers.io()
                    )
                )
                .addConverterFactory(GsonConverterFactory.create(ConsumerService.gson))
                .baseUrl(ServiceBaseUrl.of("https://backend.example"))
                .build().create(ConsumerService::class.java)

            // The unauthenticated service decodes with ConsumerServiceUnAuth.gson and uses the
            // same base URL source as the authenticated one.
            val apiServiceUnAuth = Retrofit.Builder()
                .client(AppGlobals.okHttpClient)
                .addCallAdapterFactory(
                    RxJava2CallAdapterFactory.createWithScheduler(
                        Schedulers.io()
                    )
                )
                .addConverterFactory(GsonConverterFactory.create(ConsumerServiceUnAuth.gson))
                .baseUrl(ServiceBaseUrl.of("https://backend.example"))
                .build().create(ConsumerServiceUnAuth::class.java)

            ConsumerServiceBroker(apiService, apiServiceUnAuth)
        }
    }
}
