// Stand-in for the vstb7 SDK's display resolution classes (the SDK runtime is not here).
package platform

enum class Resolution { SD, HD, FHD, UHD }

enum class CodecType { AUDIO_CODEC, VIDEO_CODEC }
