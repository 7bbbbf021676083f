/*
 * Holds one promo segment parsed from JSON, with each property bound to its JSON key for Moshi.
 */
package com.ixletor.vstb7.player.promo

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import segment.SkippableSegment

/**
 * Only skippable, skipOffset and title may be absent from JSON; when absent they fall back to
 * false, -1.0 and null.
 */
@Keep
@JsonClass(generateAdapter = true)
data class Promo(
		@Json(name = "contentId") override val id: String,
		@Json(name = "catalogType") val type: String,
		@Json(name = "duration") override val durationMs: Double,
		@Json(name = "start") override val startTimeOffsetMs: Double,
		@Json(name = "end") val endTimeOffsetMs: Double,
		@Json(name = "skippable") override val isSkippable: Boolean = false,
		@Json(name = "skipOffset") override val skipOffsetMs: Double = -1.0,
		override val title: String? = null,
) : SkippableSegment
