// Stand-in for the vstb7 SDK's analytics throttling configuration (the SDK runtime is not here).
package throttling

import authorizer.PlatformAuthorizer
import platform.PlatformClient

data class ThrottlingConfig(
    val authorizer: PlatformAuthorizer,
    val platformClient: PlatformClient,
    val analyticsThrottlerServiceUrl: String,
    val syncIntervalSeconds: Long?,
    val customParameters: Map<String, String>,
)
