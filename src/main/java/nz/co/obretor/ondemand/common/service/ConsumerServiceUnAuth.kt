/*
 * Declares the Retrofit endpoints that the broker's unauthenticated service calls, together with
 * the Gson setup used to decode their responses. All paths start with a slash, so Retrofit
 * resolves them from the host root.
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.reactivex.Single

import java.util.Date

import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.AnalyticsBundleGsonAdapter
import nz.co.obretor.ondemand.common.model.AnalyticsResponseDto
import nz.co.obretor.ondemand.common.model.FeatureToggleConfig
import nz.co.obretor.ondemand.common.model.FeatureToggleConfigAdapter
import nz.co.obretor.ondemand.play.model.SegmentConfig
import nz.co.obretor.ondemand.common.model.TogglesDto

import nz.co.obretor.ondemand.support.gson.DateTimeGsonAdapter

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Services where Auth token is not needed.
 */
interface ConsumerServiceUnAuth {
    /**
     * The platform segment is fixed to android and the version is v2; the broker emits only the
     * toggles field.
     */
    @GET("/api/v2/android/play/config/toggles")
    fun getToggles(): Single<TogglesDto>


    /**
     * platform fills the path segment; unlike getToggles it is not fixed.
     */
    @GET("/api/v1/{platform}/play/config/segment")
    fun getSegmentConfig(@Path("platform") platform: String): Single<SegmentConfig>


    /**
     * pageType is sent as a query parameter.
     */
    @GET("/api/v1/android/play/analytics")
    fun getAnalytics(@Query("pageType") pageType: String): Single<AnalyticsResponseDto>

    companion object {

        // UPPER_CAMEL_CASE maps a Kotlin field such as toggles to the JSON key "Toggles"; the
        // registered adapters decode dates, analytics bundles and feature-toggle configs.
        val gson: Gson =
            GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date::class.java, DateTimeGsonAdapter())
                .registerTypeAdapter(AnalyticsBundle::class.java, AnalyticsBundleGsonAdapter())
                .registerTypeAdapter(FeatureToggleConfig::class.java, FeatureToggleConfigAdapter())
                .create()
    }
}
