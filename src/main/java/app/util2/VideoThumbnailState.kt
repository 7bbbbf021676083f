/*
 * Holds mutable thumbnail and timeline state for a video, both null until assigned. Each instance
 * also creates its own thumbnail document creator and a coroutine scope on the IO dispatcher.
 */
package app.util2

import com.brightcove.player.mediacontroller.DefaultThumbnailDocumentCreator
import com.brightcove.player.mediacontroller.TimedThumbnail
import com.brightcove.ssai.timeline.Timeline
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class VideoThumbnailState {
    private val documentCreator = DefaultThumbnailDocumentCreator()

    var thumbnails: List<TimedThumbnail>? = null
    var timeline: Timeline? = null

    companion object {}

    private val scope = CoroutineScope(Dispatchers.IO)
}
