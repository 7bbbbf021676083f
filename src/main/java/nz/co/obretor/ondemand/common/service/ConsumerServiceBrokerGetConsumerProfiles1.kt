/*
 * Unwraps a consumer-profiles payload to just its profiles value, dropping the rest of the DTO.
 */
package nz.co.obretor.ondemand.common.service

import kotlin.jvm.internal.Lambda
import nz.co.obretor.ondemand.play.model.ConsumerProfilesDto

internal object ConsumerServiceBrokerGetConsumerProfiles1 : Lambda<Any?>(1), Function1<ConsumerProfilesDto, Any?> {
    override fun invoke(response: ConsumerProfilesDto): Any? {
        return response.profiles
    }
}
