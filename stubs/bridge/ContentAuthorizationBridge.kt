// Stand-in for the vstb7 SDK's React Native bridge converters of content authorization (the SDK runtime is not
// here): the authorizer config and assets from JavaScript maps, tokens and errors back to JavaScript.
package bridge

import authorization.ClientConfiguration
import authorization.DeviceConfiguration
import authorization.EndpointConfiguration
import authorization.SessionConfiguration
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.ixletor.vstb7.platform.model.ConsumptionType
import com.ixletor.vstb7.platform.model.ContentAuthorizationToken
import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.MediaType
import com.ixletor.vstb7.platform.model.PartnerAuthorizationData
import com.ixletor.vstb7.platform.model.PartnerPlatformAsset
import com.ixletor.vstb7.platform.model.PlatformAsset
import com.ixletor.vstb7.platform.model.PlaybackMode
import com.ixletor.vstb7.platform.model.Quality
import errors.Error
import platform.PlatformClient

data class AuthorizerConfig(
    val endpointConfiguration: EndpointConfiguration,
    val clientConfiguration: ClientConfiguration,
    val deviceConfiguration: DeviceConfiguration,
    val sessionConfiguration: SessionConfiguration,
    val platformClient: PlatformClient,
)

private fun ReadableMap.string(key: String): String? = if (hasKey(key) && !isNull(key)) getString(key) else null

private inline fun <reified T : Enum<T>> ReadableMap.enum(key: String): T? =
    string(key)?.let { v -> enumValues<T>().firstOrNull { it.name.equals(v, ignoreCase = true) } }

fun ReadableMap.toAuthorizerConfig() = AuthorizerConfig(
    EndpointConfiguration(requireNotNull(string("endpointUrl")) { "endpointUrl is required" }),
    ClientConfiguration(requireNotNull(string("clientId")) { "clientId is required" }),
    DeviceConfiguration(string("deviceType")),
    SessionConfiguration(string("sessionId")),
    PlatformClient.Device,
)

fun ReadableMap.toPlatformAsset() = PlatformAsset(
    mediaID = requireNotNull(string("mediaID")) { "mediaID is required" },
    mediaType = enum<MediaType>("mediaType") ?: MediaType.DASH,
    consumptionType = enum<ConsumptionType>("consumptionType") ?: ConsumptionType.VOD,
    catalogType = string("catalogType") ?: "item",
    drmType = enum<DrmType>("drmType") ?: DrmType.WIDEVINE,
    quality = enum<Quality>("quality") ?: Quality.MEDIUM,
    playbackMode = enum<PlaybackMode>("playbackMode"),
    eventId = string("eventId"),
    startTime = string("startTime"),
    endTime = string("endTime"),
)

fun ReadableMap.toPartnerPlatformAsset(): PartnerPlatformAsset? {
    val id = string("mediaID") ?: return null
    val consumption = enum<ConsumptionType>("consumptionType") ?: return null
    return PartnerPlatformAsset(id, consumption, string("catalogType") ?: return null)
}

fun ContentAuthorizationToken.toContentAuthorizationPayload(): WritableMap = Arguments.createMap().apply {
    putString("contentID", contentID)
    putString("contentURL", contentURL)
    putString("licenseURL", licenseURL)
    putString("mediaType", mediaType.name)
    putString("drmType", drmType.name)
    heartbeatToken?.let { putString("heartbeatToken", it) }
    heartbeatFrequencyMs?.let { putDouble("heartbeatFrequencyMs", it.toDouble()) }
    heartbeatFlag?.let { putBoolean("heartbeatFlag", it) }
    licenseRefreshToken?.let { putString("licenseRefreshToken", it) }
    streamID?.let { putString("streamID", it) }
}

fun PartnerAuthorizationData.toPartnerAuthorizationPayload(): WritableMap = Arguments.createMap().apply {
    putString("contentID", contentID)
    putString("deeplinkURL", deeplinkURL)
    deeplinkToken?.let { putString("deeplinkToken", it) }
}

fun Error.toErrorPayload(): WritableMap = Arguments.createMap().apply {
    putInt("code", errorCode)
    putString("description", description)
    contextDescription?.let { putString("context", it) }
}
