package nz.co.obretor.ondemand.common.service

import com.google.gson.Gson

import io.reactivex.Completable
import io.reactivex.Single


import nz.co.obretor.ondemand.common.model.AppVersionStatus
import nz.co.obretor.ondemand.common.model.ConsumerProfileRequest
import nz.co.obretor.ondemand.common.model.CreateConsumerProfileResponse
import nz.co.obretor.ondemand.common.model.EndPoint
import nz.co.obretor.ondemand.common.model.PostResult
import nz.co.obretor.ondemand.common.model.Profile
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo
import nz.co.obretor.ondemand.play.model.ConsumerProfilesDto
import nz.co.obretor.ondemand.play.model.Email
import nz.co.obretor.ondemand.play.model.LoginCredentials
import nz.co.obretor.ondemand.play.model.ProfileIcons
import nz.co.obretor.ondemand.play.model.TokenRequest
import nz.co.obretor.ondemand.play.model.support.OnBoardingInProgressBody
import nz.co.obretor.ondemand.play.model.support.SubscribeToNewsLetterBody

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The consumer (account) service: version check, login, registration, token refresh, the
 * account's profiles and icons, password reset and push endpoints. Login, registration and
 * refresh travel without an Authorization header (see HeadersInterceptor); the auth tokens come
 * back as the "aat", "aft" and "aat_expires_in" response headers, which
 * ConsumerServiceBroker.storeAuthHeaders saves.
 */
interface ConsumerService {

    /**
     * 200 with the status when the app must or should update; 204 (no body) when this version is
     * fine.
     */
    @GET("/api/v1/{platform}/consumer/version")
    fun checkVersionStatus(@Path("platform") platform: String): Single<Response<AppVersionStatus>>

    /**
     * Adds a profile to the account: 201 with the new profile; 409 when the account has no room
     * for another.
     */
    @POST("/api/v1/android/consumer/profiles")
    fun createProfile(@Body model: ConsumerProfileRequest): Single<CreateConsumerProfileResponse>

    @DELETE("/api/v1/android/consumer/profiles/{profileId}")
    fun deleteConsumerProfile(@Path("profileId") profileId: String): Single<Response<Void>>

    @PUT("/api/v1/android/consumer/profiles/{profileId}")
    fun editConsumerProfile(@Path("profileId") profileId: String,
                            @Body model: ConsumerProfileRequest?): Single<Response<Void>>

    @GET("/api/v1/android/consumer/profiles")
    fun getConsumerProfiles(): Single<ConsumerProfilesDto>

    /**
     * Deletes the signed-in account with all its profiles; 204 when done.
     */
    @DELETE("/api/v1/{platform}/consumer/account")
    fun deleteAccount(@Path("platform") platform: String): Single<Response<Void>>

    /**
     * The content ids of the videos whose position the account's profiles have saved.
     */
    @GET("/api/v1/{platform}/consumer/bookmarks")
    fun getBookmarkedContentIds(@Path("platform") platform: String): Single<List<String>>

    @GET("/api/v1/{platform}/consumer/profile-icons")
    fun getProfileIcons(@Path("platform") platform: String): Single<ProfileIcons>

    /**
     * The outcome is in the status code and the "userLogin" header ("allowed", "expired" or
     * "Invalid Credentials"), see ConsumerServiceBrokerLogin1.
     */
    @POST("/api/v1/{platform}/consumer/login")
    fun login(@Body credentials: LoginCredentials,
              @Path("platform") platform: String): Single<Response<Any>>

    @POST("/api/v1/{platform}/consumer/refresh")
    fun refreshToken(@Body token: TokenRequest,
                     @Path("platform") platform: String): Single<Response<Void>>

    /**
     * The body is a RegistrationResult, read by ConsumerServiceBrokerRegister1 after the auth
     * headers are stored.
     */
    @POST("/api/v1/android/consumer/registration")
    fun register(@Body model: RegistrationInfo?): Single<Response<ResponseBody>>

    @POST("/api/v1/{platform}/consumer/password-reset")
    fun sendResetEmail(@Body email: Email,
                       @Path("platform") platform: String): Single<PostResult>

    @POST("/api/v1/{platform}/consumer/endpoints")
    fun createEndPoint(@Path("platform") platform: String,
                       @Body endPoint: EndPoint): Completable

    /**
     * One profile of the account: the one named, or the account owner's when none is.
     */
    @GET("/api/v1/android/consumer/profile")
    fun getProfile(@Query("profileId") profileId: String?): Single<Profile>

    /** Marks the current profile's onboarding as under way; answers with the profile. */
    @PUT("/api/v1/android/consumer/profile/onboarding")
    fun setOnboardingInProgress(@Body body: OnBoardingInProgressBody): Single<Profile>

    /** Signs the current profile up to the newsletter; answers with the profile. */
    @PUT("/api/v1/android/consumer/profile/newsletter")
    fun subscribeToNewsletter(@Body body: SubscribeToNewsLetterBody): Single<Profile>

    companion object {

        // The consumer services share one Gson; the models name their JSON keys with @SerializedName.
        val gson: Gson = ConsumerServiceUnAuth.gson
    }
}
