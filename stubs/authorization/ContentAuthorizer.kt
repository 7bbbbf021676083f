// Stand-in for the vstb7 SDK's content authorizer (the SDK runtime is not here): registers this device as a
// client of the platform, then asks it (PlatformBackend, the stand-in server) to authorize an asset's playback
// with a ContentAuthorizationRequest built from the asset and the device.
package authorization

import android.content.Context
import com.ixletor.vstb7.platform.model.ClientRegistrationToken
import com.ixletor.vstb7.platform.model.ContentAuthorizationRequest
import com.ixletor.vstb7.platform.model.ContentAuthorizationToken
import com.ixletor.vstb7.platform.model.PartnerAuthorizationData
import com.ixletor.vstb7.platform.model.PartnerPlatformAsset
import com.ixletor.vstb7.platform.model.PlatformAsset
import errors.Error
import platform.PlatformBackend
import platform.PlatformClient
import results.Result

data class EndpointConfiguration(val baseUrl: String)
data class ClientConfiguration(val clientId: String)
data class DeviceConfiguration(val deviceType: String? = null)
data class SessionConfiguration(val sessionId: String? = null)

class ContentAuthorizer private constructor(
    val endpointConfiguration: EndpointConfiguration,
    val clientConfiguration: ClientConfiguration,
    private val deviceConfiguration: DeviceConfiguration,
    private val platformClient: PlatformClient,
) {
    @Volatile private var registration: ClientRegistrationToken? = null

    fun invalidateClientToken() { registration = null }

    suspend fun ensureClientRegistration(): Result<Unit, Error> {
        if (registration == null) registration = PlatformBackend.register(platformClient.id)
        return Result.Success(Unit)
    }

    suspend fun authorizePlayback(asset: PlatformAsset, headers: Map<String, String>): Result<ContentAuthorizationToken, Error> {
        ensureClientRegistration()
        val request = ContentAuthorizationRequest.Builder()
            .platformClient(platformClient)
            .platformAsset(asset)
            .supportedCodec()
            .apply { deviceConfiguration.deviceType?.let { deviceType(it) } }
            .build()
        return PlatformBackend.authorize(request, registration?.jwaSecret)
    }

    suspend fun authorizePartnerPlayback(asset: PartnerPlatformAsset, headers: Map<String, String>): Result<PartnerAuthorizationData, Error> {
        ensureClientRegistration()
        return PlatformBackend.authorizePartner(asset.mediaID, platformClient.id, registration?.jwaSecret)
    }

    class Builder(
        private val context: Context,
        private val endpointConfiguration: EndpointConfiguration,
        private val clientConfiguration: ClientConfiguration,
        private val deviceConfiguration: DeviceConfiguration,
        private val sessionConfiguration: SessionConfiguration,
    ) {
        private var platformClient: PlatformClient = PlatformClient.Device
        fun platformClient(client: PlatformClient?) = apply { client?.let { platformClient = it } }
        fun build() = ContentAuthorizer(endpointConfiguration, clientConfiguration, deviceConfiguration, platformClient)
    }
}
