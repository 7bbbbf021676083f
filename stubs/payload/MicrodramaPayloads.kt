// Stand-in for the vstb7 SDK's microdrama React Native payloads (the SDK runtime is not here): the "config" and
// "data" props of the MicrodramaView component, read from their JSON.
package payload

import model.MicrodramaVideo

data class MicrodramaConfigPayload(val endBehaviour: String? = null, val isFavorite: Boolean = false, val isSubscribed: Boolean = false)

data class MicrodramaDataPayload(val title: String, val description: String? = null, val videos: List<MicrodramaVideo> = emptyList())
