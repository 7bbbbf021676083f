// Stand-in for the vstb7 SDK's data collection settings of an ad player (the SDK runtime is not here).
package tracking

data class TrackingConfiguration(val enabled: Boolean = true, val endpoint: String? = null)
