// Stand-in for the vstb7 SDK's track value types (the SDK runtime is not here): a video, audio or text
// variant of a stream (id, language, label, roles, bitrate, content type), built with a Builder.
package media

enum class TrackRole { MAIN, ALTERNATE, DESCRIBES_VIDEO, CAPTION, SUBTITLE, COMMENTARY }

class PlayerTrack private constructor(
    val id: String,
    val type: Type,
    val language: String,
    val label: String,
    val roles: List<TrackRole>,
    val bitrate: Int,
    val contentType: String,
) {
    enum class Type { VIDEO, AUDIO, TEXT, UNKNOWN }

    fun id() = id
    fun type() = type
    fun language() = language
    fun label() = label
    fun roles() = roles
    fun role(): TrackRole? = roles.firstOrNull()
    fun bitrate() = bitrate
    fun contentType() = contentType

    override fun equals(other: Any?) = other is PlayerTrack && other.id == id && other.type == type &&
        other.language == language && other.label == label && other.roles == roles && other.bitrate == bitrate
    override fun hashCode() = listOf(id, type, language, label, roles, bitrate).hashCode()
    override fun toString() = "PlayerTrack(id=$id, type=$type, language=$language, label=$label, bitrate=$bitrate)"

    class Builder(private var type: Type = Type.UNKNOWN) {
        private var id = ""
        private var language = ""
        private var label = ""
        private var roles: List<TrackRole> = emptyList()
        private var bitrate = -1
        private var contentType = ""
        fun id(id: String) = apply { this.id = id }
        fun type(type: Type) = apply { this.type = type }
        fun language(language: String) = apply { this.language = language }
        fun label(label: String) = apply { this.label = label }
        fun roles(roles: List<TrackRole>) = apply { this.roles = roles }
        fun bitrate(bitrate: Int) = apply { this.bitrate = bitrate }
        fun contentType(contentType: String) = apply { this.contentType = contentType }
        fun build() = PlayerTrack(id, type, language, label, roles, bitrate, contentType)
    }

    companion object {
        @JvmStatic fun videoBuilder() = Builder(Type.VIDEO)
        @JvmStatic fun audioBuilder() = Builder(Type.AUDIO)
        @JvmStatic fun textBuilder() = Builder(Type.TEXT)
        /** No track: selecting it turns a track type off. */
        @JvmStatic fun none() = Builder(Type.UNKNOWN).id("none").build()
        @JvmField val NONE_PLAYER_TRACK = none()
        @JvmStatic fun unknown() = Builder(Type.UNKNOWN).build()
    }
}

/** Stream formats a player or the downloader can open. */
enum class MediaType2 { DASH, HLS, SMOOTH_STREAMING, MP4 }

/** DRM schemes of protected streams. */
enum class DrmScheme { WIDEVINE, PLAYREADY, CLEARKEY, NONE }
