// Stand-in for the vstb7 SDK's configuration (the SDK runtime is not here): the logger its components use.
package core

import logging.ExoLogger

class SdkConfiguration private constructor(val logger: ExoLogger) {
    companion object {
        fun create(logger: ExoLogger = logging.LoggerFactory.getInstance().loggerWith { tag("vstb7") }) = SdkConfiguration(logger)
    }
}
