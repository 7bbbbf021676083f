package media

import java.util.UUID

/**
 * Stand-in for the media constants of the DRM activity library that MainActivity extends (not
 * here): the DRM scheme ids.
 */
object MediaConstants {
  /** Widevine's registered DRM scheme UUID. */
  @JvmField
  val WIDEVINE_UUID: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
}
