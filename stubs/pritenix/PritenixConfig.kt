// Stand-in for the vstb7 SDK's Pritenix analytics configuration (the SDK runtime is not here).
package pritenix

import model.ConfigurationProvider

data class PritenixConfig(val appId: String, val endpoint: String?) : ConfigurationProvider.Item {
    override val provider get() = "pritenix"
}
