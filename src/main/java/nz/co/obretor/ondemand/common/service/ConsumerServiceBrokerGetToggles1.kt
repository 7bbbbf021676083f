/*
 * Unwraps a toggles payload to just its toggles value, dropping the rest of the DTO.
 */
package nz.co.obretor.ondemand.common.service

import kotlin.jvm.internal.Lambda
import nz.co.obretor.ondemand.common.model.TogglesDto

internal object ConsumerServiceBrokerGetToggles1 : Lambda<Any?>(1), Function1<TogglesDto, Any?> {
    override fun invoke(response: TogglesDto): Any? {
        return response.toggles
    }
}
