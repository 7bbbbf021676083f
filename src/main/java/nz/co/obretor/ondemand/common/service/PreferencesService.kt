/*
 * Declares the Retrofit calls that post a watch duration, a favourite flag and the favourites
 * opt-in choice. The companion Gson defines how their JSON bodies and replies are named and
 * converted.
 */
package nz.co.obretor.ondemand.common.service


import nz.co.obretor.ondemand.play.service.OptInFavouritesPayload
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Completable
import io.reactivex.Single
import app.model.Duration
import app.model.FavouriteFlag
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.AnalyticsBundleGsonAdapter
import nz.co.obretor.ondemand.play.model.FavouritesDto
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface PreferencesService {
    @POST
    fun sendDuration(@Url url: String, @Body duration: Duration): Completable

    /**
     * The platform argument fills {platform}. The leading slash makes the path start at the host
     * root, not under the base URL's path.
     */
    @POST("/api/v1/{platform}/play/shows/preferences")
    fun setOptInFavourites(@Path("platform") platform: String, @Body favourites: OptInFavouritesPayload): Completable

    @POST
    fun postFavourite(@Url url: String, @Body isFavourite: FavouriteFlag): Single<FavouritesDto>

    companion object {
        // UPPER_CAMEL_CASE turns a field such as contentId into the JSON key ContentId, and
        // AnalyticsBundle goes through its registered adapter instead.
        val gson: Gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(AnalyticsBundle::class.java, AnalyticsBundleGsonAdapter())
                .create()
    }
}
