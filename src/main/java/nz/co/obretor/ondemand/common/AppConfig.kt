package nz.co.obretor.ondemand.common

/**
 * Build-wide settings that the models consult.
 */
object AppConfig {
    @JvmField
    val features = Features()

    @JvmField
    val adSettings = AdSettings()

    class AdSettings {
        /** When set, players ask for the standard ad config instead of the one that supports Open Measurement. */
        var useStandardAdConfig: Boolean = false

        fun isStandardAdConfig(): Boolean = useStandardAdConfig
    }

    class Features {
        /**
         * When set, episode counts read "3 Episodes" instead of "3 Episodes Available".
         */
        var useShortEpisodeLabels: Boolean = false

        fun shortEpisodeLabels(): Boolean = useShortEpisodeLabels

        /**
         * When set, the tablet home takes the new layout: beside a shown hero the belts reach
         * further right, as in compact mode.
         */
        var newLayout: Boolean = false
    }
}
