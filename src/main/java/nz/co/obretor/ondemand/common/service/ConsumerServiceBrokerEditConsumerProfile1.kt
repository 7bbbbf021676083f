/*
 * Clears the cached consumer profiles in the app preferences after an edit call, then passes the
 * response through unchanged, whatever its status.
 */
package nz.co.obretor.ondemand.common.service

import kotlin.jvm.internal.Lambda
import nz.co.obretor.ondemand.common.AppGlobals
import retrofit2.Response

internal object ConsumerServiceBrokerEditConsumerProfile1 : Lambda<Response<Any>>(1), Function1<Response<Any>, Response<Any>> {
    override fun invoke(response: Response<Any>): Response<Any> {
        AppGlobals.getPreferences().clearConsumerProfilesCache()
        return response
    }
}
