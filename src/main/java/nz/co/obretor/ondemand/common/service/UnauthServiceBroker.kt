/*
 * Builds the shared UnauthService client on the secondary HTTP client and adds serverTime, which
 * reduces the GraphQL reply to its server time.
 */
package nz.co.obretor.ondemand.common.service

import io.reactivex.schedulers.Schedulers
import nz.co.obretor.ondemand.common.AppGlobals
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class UnauthServiceBroker(val apiService: UnauthService) {
    companion object {
        val instance: UnauthServiceBroker = run {
            // AppGlobals.secondaryHttpClient must be set before instance is first read, otherwise
            // the !! throws.
            val service = Retrofit.Builder()
                    .client(AppGlobals.secondaryHttpClient!!)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(GsonConverterFactory.create(UnauthService.gson))
                    .baseUrl(ServiceBaseUrl.of("https://api.service.example"))
                    .build()
                    .create(UnauthService::class.java)

            UnauthServiceBroker(service)
        }
    }

    /**
     * The query {dateTime} selects only the dateTime field. An HTTP or parse error reaches the
     * subscriber as the Single's error.
     */
    fun serverTime() = apiService.queryDateTime("{dateTime}").map { it.serverTime }
}
