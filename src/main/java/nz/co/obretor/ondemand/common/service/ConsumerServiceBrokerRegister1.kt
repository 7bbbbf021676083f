/*
 * Stores a registration response's auth headers, then parses the raw body string as
 * RegistrationResult JSON with the shared ConsumerService Gson.
 */
package nz.co.obretor.ondemand.common.service

import io.reactivex.Single
import kotlin.jvm.internal.Lambda
import nz.co.obretor.ondemand.play.model.support.RegistrationResult
import okhttp3.ResponseBody
import retrofit2.Response

internal class ConsumerServiceBrokerRegister1(val broker: ConsumerServiceBroker) : Lambda<Single<RegistrationResult>>(1), Function1<Response<ResponseBody>, Single<RegistrationResult>> {
    override fun invoke(response: Response<ResponseBody>): Single<RegistrationResult> {
        ConsumerServiceBroker.storeAuthHeaders(response.raw().headers, "")
        // The body is asserted non-null, so a response without one throws instead of emitting.
        return Single.just(ConsumerService.gson.fromJson(response.body()!!.string(), RegistrationResult::class.java))
    }
}
