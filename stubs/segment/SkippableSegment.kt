// Stand-in for the vstb7 SDK's skippable segment (the SDK runtime is not here): a stretch of the timeline
// (an ad, a promo) that the viewer may be allowed to skip after an offset.
package segment

interface SkippableSegment {
    val id: String?
    val durationMs: Double
    val startTimeOffsetMs: Double
    val isSkippable: Boolean?
    val skipOffsetMs: Double?
    val title: String?
}
