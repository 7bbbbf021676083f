/*
 * After a token refresh call, stores the response's auth headers, passing the given token to
 * storeAuthHeaders, and always emits an absent Optional whatever the status.
 */
package nz.co.obretor.ondemand.common.service

import kotlin.jvm.internal.Lambda
import com.google.common.base.Optional
import retrofit2.Response

internal class ConsumerServiceBrokerRefreshToken1(val broker: ConsumerServiceBroker, val token: String) : Lambda<Any>(1), Function1<Response<Any>, Any> {
    override fun invoke(response: Response<Any>): Any {
        ConsumerServiceBroker.storeAuthHeaders(response.raw().headers, token)
        return Optional.absent<Any>()
    }
}
