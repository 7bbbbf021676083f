// Stand-in for the vstb7 SDK's Cast item metadata (the SDK runtime is not here): what the receiver's current
// item says about itself, as JavaScript gets it.
package metadata

data class CastCustomMetadata(
    val title: String? = null,
    val subtitle: String? = null,
    val seriesTitle: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val imageUrl: String? = null,
    val mediaType: Int? = null,
)
