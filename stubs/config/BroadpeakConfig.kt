// Stand-in for the vstb7 SDK's Broadpeak (SmartLib) session settings (the SDK runtime is not here).
package config

data class BroadpeakConfig(
    val analyticsAddress: String?,
    val nanoCdnHost: String?,
    val broadpeakDomainNames: String?,
    val uuid: String?,
    val options: Map<String, Any?> = emptyMap(),
)
