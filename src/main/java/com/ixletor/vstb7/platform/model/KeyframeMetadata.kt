package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Represents metadata of the keyframe (sprite) information
 *
 * @property genericName the metadata keyframe generic name
 * @property spriteSuffixes the image suffixes of keyframe image sprites
 * @property thumbnailFrequency the keyframe frequency
 * @property numberOfColumns the number of columns for specific keyframe image sprites
 * @property numberOfRows the number of rows for specific keyframe image sprites
 * @property thumbnailWidth the width of the keyframe
 * @property thumbnailHeight the height of the keyframe
 */
@JsonClass(generateAdapter = true)
data class KeyframeMetadata(
    @Json(name = "name") val genericName: String? = null,
    @Json(name = "ia") val spriteSuffixes: List<String>,
    @Json(name = "frequency") val thumbnailFrequency: Int,
    @Json(name = "width") val thumbnailWidth: Int,
    @Json(name = "height") val thumbnailHeight: Int,
    @Json(name = "rows") val numberOfRows: Int,
    @Json(name = "columns") val numberOfColumns: Int
)
