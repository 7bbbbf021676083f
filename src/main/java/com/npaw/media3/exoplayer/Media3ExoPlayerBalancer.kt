/*
 * Builds Media3 data source and media source factories that send HTTP traffic through the
 * balancer's OkHttp client when one exists, and otherwise through a fallback client. Each factory
 * call resolves the client at that moment, so setCustomOkHttpClient only affects factories
 * requested after it. The header variant adds an interceptor on top of the resolved client. Every
 * call is created through the instrumentation wrapper.
 */
package com.npaw.media3.exoplayer

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation
import com.npaw.balancer.NPAWBalancer
import com.npaw.balancer.utils.extensions.balancer
import com.npaw.shared.extensions.Log
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

@Instrumented
class Media3ExoPlayerBalancer(private val npawPlugin: NPAWBalancer?) {

    /**
     * Replaced only when no balancer plugin was given. A new builder is taken from it each time a
     * client is needed, so the stored client itself never gains interceptors.
     */
    private var fallbackClient: OkHttpClient = OkHttpClient()

    private val fallbackInterceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()

            Log.balancer.debug("Cannot intercept $originalRequest with Balancer due to null reference")
            return chain.proceed(originalRequest)
        }
    }

    private fun getHttpClient(): OkHttpClient {
        // Falls back when either the plugin or its balancer is null. The logging interceptor is
        // added to a newly built client, not to fallbackClient.
        return npawPlugin?.getBalancer()?.getClient() ?: run {
            fallbackClient.newBuilder()
                .also { Log.balancer.error("Cannot intercept requests with Balancer due to null reference") }
                .addInterceptor(fallbackInterceptor)
                .build()
        }
    }

    fun getDataSourceFactory(): DataSource.Factory {
        val httpClient = getHttpClient()

        return OkHttpDataSource.Factory({ request ->
            OkHttp3Instrumentation.newCall(httpClient, request)
        })
    }

    fun getMediaSourceFactory(): DefaultMediaSourceFactory {
        return DefaultMediaSourceFactory(getDataSourceFactory())
    }

    /**
     * In case Balancer is null, you can add your own custom OkHttpClient
     */
    fun setCustomOkHttpClient(okHttpClient: OkHttpClient): Media3ExoPlayerBalancer {
        if (npawPlugin == null) {
            fallbackClient = okHttpClient
        } else {
            // npawPlugin is a non-null val here, so the client goes to the balancer and
            // fallbackClient is left as it was.
            npawPlugin.getBalancer().setCustomOkHttpClient(okHttpClient)
        }
        return this
    }

    fun getDataSourceFactory(headers: Map<String, String>?): DataSource.Factory {
        if (headers.isNullOrEmpty()) {
            return getDataSourceFactory()
        }

        val client = getHttpClient()
            .newBuilder()
            .addInterceptor {
                val newRequestBuilder = it.request().newBuilder()
                // addHeader appends rather than replaces, so a header already on the request keeps
                // its old value alongside the new one.
                headers.forEach { header ->
                    newRequestBuilder.addHeader(header.key, header.value)
                }
                val finalRequest = OkHttp3Instrumentation.build(newRequestBuilder)
                it.proceed(finalRequest)
            }
            .build()

        return OkHttpDataSource.Factory({ request ->
            OkHttp3Instrumentation.newCall(client, request)
        })
    }
}
