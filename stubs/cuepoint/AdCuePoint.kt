// Stand-in for the vstb7 SDK's ad cue point (the SDK runtime is not here): an ad's place on the timeline.
package cuepoint

import segment.SkippableSegment

interface AdCuePoint : SkippableSegment
