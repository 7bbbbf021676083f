// Stand-in for the vstb7 SDK's New Relic analytics configuration (the SDK runtime is not here).
package newrelic

import model.ConfigurationProvider

data class NewRelicConfig(val applicationToken: String) : ConfigurationProvider.Item {
    override val provider get() = "newrelic"
}
