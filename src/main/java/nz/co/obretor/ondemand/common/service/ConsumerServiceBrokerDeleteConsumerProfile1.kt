/*
 * Wraps every delete-profile response, whatever its status, in a present Optional holding a
 * DeleteProfileTask built from it.
 */
package nz.co.obretor.ondemand.common.service

import kotlin.jvm.internal.Lambda
import com.google.common.base.Optional
import retrofit2.Response

internal object ConsumerServiceBrokerDeleteConsumerProfile1 : Lambda<Any>(1), Function1<Response<Any>, Any> {
    override fun invoke(response: Response<Any>): Any {
        return Optional.of(DeleteProfileTask(response))
    }
}
