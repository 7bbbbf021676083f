package nz.co.obretor.ondemand.common.service

import com.google.common.base.Optional
import kotlin.jvm.internal.Lambda
import retrofit2.Response

/**
 * Maps a response to its body, or to absent when the call failed or returned no body.
 */
internal object ConsumerServiceBrokerCheckVersionStatus1 : Lambda<Optional<Any>>(1), Function1<Response<Any>, Optional<Any>> {
    override fun invoke(response: Response<Any>): Optional<Any> {
        return if (response.isSuccessful && response.body() != null) {
            Optional.of(response.body()!!)
        } else {
            Optional.absent()
        }
    }
}
