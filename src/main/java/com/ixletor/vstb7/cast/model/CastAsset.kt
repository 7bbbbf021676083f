/*
 * Holds an auth token and a platform asset, both required, plus optional header, analytics, ad and
 * metadata maps and a bookmark record. All the optional members default to null. @JsonClass has
 * Moshi serialize it through CastAssetJsonAdapter.
 */
package com.ixletor.vstb7.cast.model

import com.ixletor.vstb7.bookmarks.model.EpisodeBookmarkRecord
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CastAsset (
  val userAuthToken: String,
  val platformAsset: CastPlatformAsset,
  val headers: Map<String, String>? = null,
  val flAnalyticsData: Map<String, @JvmSuppressWildcards Any>? = null,
  val videoAnalyticsData: Map<String, @JvmSuppressWildcards Any>? = null,
  val customAdMetadata: Map<String, @JvmSuppressWildcards Any>? = null,
  val metadata: Map<String, @JvmSuppressWildcards Any>? = null,
  val bookmarkData: EpisodeBookmarkRecord? = null
)
