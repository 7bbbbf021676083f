// Stand-in for the vstb7 SDK's NPAW analytics configuration (the SDK runtime is not here).
package npaw

import model.ConfigurationProvider

data class NpawConfig(val accountCode: String) : ConfigurationProvider.Item {
    override val provider get() = "npaw"
}
