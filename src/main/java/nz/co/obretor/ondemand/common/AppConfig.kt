package nz.co.obretor.ondemand.common

/**
 * Build-wide settings that the models consult.
 */
object AppConfig {
    @JvmField
    val features = Features()

    class Features {
        /**
         * When set, episode counts read "3 Episodes" instead of "3 Episodes Available".
         */
        var useShortEpisodeLabels: Boolean = false

        fun shortEpisodeLabels(): Boolean = useShortEpisodeLabels
    }
}
