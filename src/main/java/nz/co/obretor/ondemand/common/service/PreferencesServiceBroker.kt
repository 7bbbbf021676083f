/*
 * Builds the shared PreferencesService client once and wraps it in a broker that callers reach
 * through instance.
 */
package nz.co.obretor.ondemand.common.service

import io.reactivex.schedulers.Schedulers
import nz.co.obretor.ondemand.common.AppGlobals
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class PreferencesServiceBroker(val apiService: PreferencesService) {
    companion object {
        /**
         * This runs when the companion is first used, and Retrofit.create returns a proxy that
         * turns each interface call into an HTTP request.
         */
        val instance: PreferencesServiceBroker = run {
            // The Schedulers.io() call adapter subscribes every returned Completable or Single on
            // the IO pool. Request and reply bodies pass through PreferencesService.gson.
            val service = Retrofit.Builder()
                    .client(AppGlobals.okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(GsonConverterFactory.create(PreferencesService.gson))
                    .baseUrl(ServiceBaseUrl.of("https://api.service.example"))
                    .build()
                    .create(PreferencesService::class.java)

            PreferencesServiceBroker(service)
        }
    }
}
