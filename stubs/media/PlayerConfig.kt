// Stand-in for the vstb7 SDK's player settings and small player value types (the SDK runtime is not here).
package media

data class PlayerConfig(
    val seekForwardIncrementMs: Long? = 10_000,
    val seekBackwardIncrementMs: Long? = 10_000,
)

/** Where a seek lands: exactly, or at the nearest key frame before or after. */
enum class SeekPreference { EXACT, PREVIOUS_SYNC, NEXT_SYNC, CLOSEST_SYNC }

/** Whether the picture shows the content or an ad. */
enum class VideoAspect { MAIN, AD, FIT, ZOOM, FILL }
