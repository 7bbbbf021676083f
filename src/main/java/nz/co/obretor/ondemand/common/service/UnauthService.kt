/*
 * Declares one GET call that sends a GraphQL query text and reads a DateTimeResponse. Its Gson has
 * no AnalyticsBundle adapter.
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface UnauthService {
    /**
     * The query text travels URL-encoded as the query parameter.
     */
    @GET("/play/v1/graphql")
    fun queryDateTime(@Query("query") queryName: String): Single<DateTimeResponse>

    companion object {
        val gson: Gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create()
    }
}
