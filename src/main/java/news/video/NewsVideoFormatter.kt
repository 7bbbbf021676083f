/*
 * Derives display values for a news video. These are a headline built from title and details, the
 * coverage start time as text, live and upcoming states measured against the current time, and a
 * watched-progress percentage.
 */
package news.video

import datetime.parseDuration
import app.util2.DelimitedJoiner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.service.ContentIoServiceBroker

object NewsVideoFormatter
{
    private val newsTimeFormat = SimpleDateFormat("h:mma", Locale.ENGLISH)

    fun buildHeadline(video: NewsVideo): String?
    {
        val title = video.shortTitle ?: video.title
        val formattedTitle: String? = if (title.isNullOrBlank()) null else DelimitedJoiner.joinWithSeparator(": ", title.trim())
        val details = video.details?.trim()

        // Returns null only when both the title and the details are null or blank.
        return if (details.isNullOrBlank() && formattedTitle.isNullOrBlank()) null
        else DelimitedJoiner.joinWithSeparator(" - ", formattedTitle, details)
    }

    // The h:mma pattern gives, for example, 9:05PM here and 9:05pm from the lower-case variant.
    fun formatTimeUpper(video: NewsVideo) = video.media?.coverageStartTime?.let { newsTimeFormat.format(it).uppercase() }
    fun formatTimeLower(video: NewsVideo) = video.media?.coverageStartTime?.let { newsTimeFormat.format(it).lowercase() }

    // A live video starting exactly now is neither live nor upcoming, since before and after are
    // both strict.
    fun isLive(video: NewsVideo): Boolean
    {
        return video.videoType?.uppercase() == "LIVE"
            && video.media?.coverageStartTime?.before(Date()) == true
    }

    fun isUpcoming(video: NewsVideo): Boolean
    {
        return video.videoType?.uppercase() == "LIVE"
            && video.media?.coverageStartTime?.after(Date()) == true
    }

    fun getProgressPercent(video: NewsVideo): Int?
    {
        val duration = ContentIoServiceBroker.instance.getDurationWatched(video.videoId ?: video.id)?.parseDuration()
        if (duration != null)
        {
            val ms = video.media?.duration?.parseDuration() ?: 0
            // A missing or zero total duration returns null instead of dividing by zero.
            if (ms == 0) return null

            val percent = (duration * 100.0 / ms)
            // Any small nonzero progress is raised to 3, so 1 of 60 units (about 1.7) shows as 3.
            if (percent > 0 && percent < 3) return 3
            return percent.toInt()
        }

        return null
    }
}
