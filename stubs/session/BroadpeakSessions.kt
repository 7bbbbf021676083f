// Stand-in for the vstb7 SDK's Broadpeak session registry (the SDK runtime is not here): players started
// afterwards open their sessions with the registered config.
package session

import config.BroadpeakConfig

object BroadpeakSessions {
    @Volatile var config: BroadpeakConfig? = null
        private set

    fun register(config: BroadpeakConfig) { this.config = config }
    fun clear() { config = null }
}
