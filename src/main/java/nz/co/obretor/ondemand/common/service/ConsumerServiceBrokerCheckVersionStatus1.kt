/*
 * Turns a version-check HTTP response into a Guava Optional: present with the body only when the
 * status is 2xx and a body was parsed, otherwise absent.
 */
package nz.co.obretor.ondemand.common.service

import com.google.common.base.Optional
import kotlin.jvm.internal.Lambda
import nz.co.obretor.ondemand.common.model.AppVersionStatus
import retrofit2.Response

internal object ConsumerServiceBrokerCheckVersionStatus1 : Lambda<Optional<AppVersionStatus>>(1), Function1<Response<AppVersionStatus>, Optional<AppVersionStatus>> {
    override fun invoke(response: Response<AppVersionStatus>): Optional<AppVersionStatus> {
        return if (response.isSuccessful && response.body() != null) {
            Optional.of(response.body()!!)
        } else {
            Optional.absent()
        }
    }
}
