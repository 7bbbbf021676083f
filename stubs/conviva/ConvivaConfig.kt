// Stand-ins for the vstb7 SDK's analytics provider configurations (the SDK runtime is not here).
package conviva

import model.ConfigurationProvider

data class ConvivaConfig(val customerKey: String, val gatewayUrl: String?) : ConfigurationProvider.Item {
    override val provider get() = "conviva"
}
