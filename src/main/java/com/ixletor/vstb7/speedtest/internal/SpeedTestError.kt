package com.ixletor.vstb7.speedtest.internal

/**
 * Error in the speed test process.
 *
 * @property errorCode The integer error code.
 * @property errorMessage The human-readable error message.
 */
internal sealed class SpeedTestError(
    val errorCode: Int,
    val errorMessage: String
) : Exception(errorMessage) {

    /**
     * Indicates that all attempts to download the speed test file failed.
     */
    internal object AllTransfersFailed : SpeedTestError(
        errorCode = 143361,
        errorMessage = "All download attempts failed."
    ) {

        /**
         * Example output: "SpeedTestError: All download attempts failed. (Code: 143361)".
         */
        override fun toString(): String =
            "SpeedTestError: $errorMessage (Code: $errorCode)"
    }
}
