package app.sports.format

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import com.welveza.core4.extensions.isNotNullOrBlank

import app.util2.DateFormatter
import app.util2.DelimitedJoiner

import app.datetime.DurationParser

import kotlin.math.roundToInt

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.service.ContentIoServiceBroker
import nz.co.obretor.ondemand.phone.android.R

object SportsVideoFormatter {

  /**
   * The formats are fixed to English so day and month names and the am/pm marker do not follow the
   * device locale; callers change the letter case afterwards.
   */
  val sportsDateFormat = SimpleDateFormat("EEE d MMM", Locale.ENGLISH)
  val sportsTimeFormat = SimpleDateFormat("h:mma", Locale.ENGLISH)
  val sportsDateFormatWithYear = SimpleDateFormat("MMM d yyyy", Locale.ENGLISH)

  fun formatSportsDateTime(video: SportsVideo, isDetailPage: Boolean): SpannableString? {
    val media = video.media ?: return null

    var isToday = false

    val utcDate = media.coverageStartTime ?: Date()

    val cal = Calendar.getInstance()
    cal.time = utcDate

    // Get coverage start date components
    val coverageDayOfYear = cal.get(Calendar.DAY_OF_YEAR)
    val coverageYear = cal.get(Calendar.YEAR)

    // Get today's date components
    cal.time = Date()
    val todayDayOfYear = cal.get(Calendar.DAY_OF_YEAR)
    val todayYear = cal.get(Calendar.YEAR)

    val dateResult: Pair<String, Boolean> = when {
      // On a tile, today's event gets no date text, so only the time range shows (e.g. "7:30pm -
      // 9:00pm"). The true flag makes the end time get appended even on tiles.
      coverageYear == todayYear && coverageDayOfYear == todayDayOfYear -> Pair(if(isDetailPage) "TODAY" else "", true)
      // Only a one-day gap within the same year counts as tomorrow, so an event on the first day
      // of the next year shows its formatted date.
      coverageYear == todayYear && coverageDayOfYear - todayDayOfYear == 1 -> Pair("TOMORROW", false)
      else -> {
        val formatted = sportsDateFormat.format(utcDate).uppercase(Locale.ROOT)
        Pair(formatted, false)
      }
    }

    val dateText = dateResult.first
    isToday = dateResult.second

    // With "h:mma" and lowercasing, a 7:30 PM start reads "7:30pm". Current time is used when
    // there is no start time.
    val startTimeStr = sportsTimeFormat.format(video.media?.coverageStartTime ?: Date()).lowercase(Locale.ROOT)

    val dateTimeStr = if (dateText.isNullOrBlank()) {
      startTimeStr // No date header, just time
    } else {
      "$dateText  •  $startTimeStr" // Date header, add bullet
    }

    // The detail page always shows the end time, e.g. "TOMORROW  •  7:30pm - 9:00pm". Tiles show
    // it only for today's events.
    val formattedStr = if (isDetailPage || isToday) {
      val endTimeStr = sportsTimeFormat.format(video.media?.coverageEndTime ?: Date()).lowercase(Locale.ROOT)
      "$dateTimeStr - $endTimeStr"
    } else {
      dateTimeStr
    }

    return SpannableString.valueOf(formattedStr)
  }

  /**
   * Builds the subtitle for sports content details page.
   *
   * Short title (or title as fallback) and phase are joined with ": ", then the details are
   * appended after a " - " separator. Returns null when all parts are blank.
   */
  fun buildSubtitle(video: SportsVideo): String? {
    val shortTitleOrTitle = video.shortTitle ?: video.title
    val phaseTrimmed = video.phase?.trim()

    val phaseAndShortTitleString =
        if ((!shortTitleOrTitle.isNullOrBlank() || !phaseTrimmed.isNullOrBlank())) {
          DelimitedJoiner.joinWithSeparator(": ", shortTitleOrTitle?.trim(), phaseTrimmed)
        } else null

    val detailsTrimmed = video.details?.trim()

    return if (!detailsTrimmed.isNullOrBlank() || !phaseAndShortTitleString.isNullOrBlank()) {
      DelimitedJoiner.joinWithSeparator(
          " - ",
          phaseAndShortTitleString,
          detailsTrimmed,
      )
    } else null
  }

  /**
   * Gets the display title for sports content details page.
   *
   * Format rules
   * - Title. If no title is available -> shortTitle
   */
  fun getDisplayTitle(video: SportsVideo): String? {
    return video.title?.trim() ?: video.shortTitle?.trim()
  }

  /**
   * Builds the metadata text line for sports content tiles.
   * For Live: show date/time
   * For others: show content type tag | expiry label
   * If no expiry label, show coverage start or onTime date label
   */
  fun buildMetadataText(video: SportsVideo, showTag: Boolean, isDetailPage: Boolean): Spannable? {

    // Live videos skip the tag and the expiry label and show only the date and time.
    if (video.videoType.equals("live", ignoreCase = true)) return formatSportsDateTime(video, isDetailPage)

    val text = SpannableStringBuilder()

    // Add content type tag if present and requested
    if (video.videoType.isNotNullOrBlank() && showTag) {
      text.append(video.videoType!!.uppercase(Locale.ROOT))
    }

    // Append expiry label if applicable
    val expiryLabel = getExpiryLabel(video)
    if (expiryLabel != null) {
      if (text.isNotEmpty()) text.append("  •  ")

      val (labelText, hoursUntilExpiry) = expiryLabel
      // The hour thresholds come from getExpiryLabel: under 48 is red, 48 to 95 is amber, and 96
      // or more is uncoloured.
      if (hoursUntilExpiry < 96) {
        // Color code based on urgency: < 48 hours = red, >= 48 hours = amber
        val color = ContextCompat.getColor(
            OnDemandApp.instance,
            if (hoursUntilExpiry < 48) R.color.TvnzRed else R.color.OrangeyYellow
        )

        val start = text.length
        text.append(labelText)
        text.setSpan(ForegroundColorSpan(color), start, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      } else {
        // No color coding from 96 hours (4 days) on, use default colour
        text.append(labelText)
      }
    } else {
      // No expiry label: show coverage start or onTime date label
      val displayDate = (video.media?.coverageStartTime ?: video.onTime)?.let(::formatRelativeDay)
      if (displayDate != null) {
        // This branch uses a single-spaced bullet, while the expiry branch uses two spaces on each
        // side.
        if (text.isNotEmpty()) text.append(" • $displayDate") else text.append(displayDate)
      }
    }

    return text
  }

  /**
   * Gets the competition name for display
   */
  fun getCompetitionName(video: SportsVideo): String? {
    return video.getCompetition()?.title?.trim()
  }

  /**
   * Formats a date as a relative description:
   * - "Today" if same day
   * - "Yesterday" if 1 day ago
   * - days-ago plural for up to 3 days
   * - "Dec 16 2024" for older dates
   *
   * Note: "Today", "Yesterday" and the days-ago plural are checked first using calendar dates
   * within the same year, then hour differences are used for periods less than 72 hours (3 days).
   */
  fun formatRelativeDay(date: Date): String {
    val calendar = Calendar.getInstance()
    calendar.time = date
    val dateDayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
    val dateYear = calendar.get(Calendar.YEAR)
    val dateTimeMillis = calendar.timeInMillis

    // Get today's date components
    calendar.time = Date()
    val todayDayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
    val todayYear = calendar.get(Calendar.YEAR)
    val todayTimeMillis = calendar.timeInMillis

    // Check in-window cases first (today, yesterday, 2-3d) using calendar comparison
    val isInWindow = dateYear == todayYear
    if (isInWindow) {
      val daysDiff = todayDayOfYear - dateDayOfYear

      when {
        daysDiff == 0 -> return "Today"
        daysDiff == 1 -> return "Yesterday"
        daysDiff < 0 -> return sportsDateFormatWithYear.format(date)
        daysDiff <= 3 -> return OnDemandApp.instance.resources.getQuantityString(
          R.plurals.days_ago,
          daysDiff,
          daysDiff
        )
      }
    }

    // Otherwise fall back to the hour difference
    val hoursDiff = ((todayTimeMillis - dateTimeMillis) / (1000 * 60 * 60)).toInt()
    // Example: 22:00 on the last day of the year, viewed at 10:00 the next day, gives hoursDiff 12
    // on a different day, which reads "Yesterday".
    val sameNetworkDay = todayDayOfYear == dateDayOfYear
    
    return when {
      // Different calendar day and under 24 hours: treat as yesterday
      !sameNetworkDay && hoursDiff < 24 -> "Yesterday"
      
      // Under 72 hours: plurals format
      hoursDiff < 72 -> {
        // Integer division plus one: 30 hours gives 2, and 50 hours gives 3.
        val daysAgo = (hoursDiff / 24) + 1
        OnDemandApp.instance.resources.getQuantityString(
          R.plurals.days_ago,
          daysAgo,
          daysAgo
        )
      }
      
      // Fallback: absolute date
      else -> sportsDateFormatWithYear.format(date)
    }
  }

  /**
   * Gets the formatted date label (e.g. "MON 15 DEC")
   */
  fun getDateLabel(video: SportsVideo): String? {
    val date = video.media?.coverageStartTime ?: return null
    return sportsDateFormat.format(date).uppercase(Locale.ROOT)
  }

  /**
   * Gets the formatted time label (e.g. "10:15am")
   */
  fun getTimeLabel(video: SportsVideo): String? {
    val date = video.media?.coverageStartTime ?: return null
    return sportsTimeFormat.format(date).lowercase(Locale.ROOT)
  }

  /**
   * Helper to calculate live progress
   */
  fun getProgressPercent(start: Date, end: Date, current: Date): Int {
    val total = end.time - start.time
    val elapsed = current.time - start.time
    // Example: for a 60-minute event, 15 minutes in gives 25. Only the upper end is capped, so a
    // current time before start gives a negative value.
    val percent = (elapsed.toDouble() / total) * 100
    return minOf(percent.toInt(), 100)
  }

  /**
   * Determines if a sports video is currently live (already started).
   * A live video is one whose coverageStartTime is before now.
   */
  fun isLiveNow(video: SportsVideo): Boolean {
    val videoType = video.videoType ?: return false
    // The comparison ignores case, so "live" and "Live" both qualify.
    if (videoType.uppercase(Locale.ROOT) != "LIVE") return false
    
    val startTime = video.media?.coverageStartTime ?: return false
    val now = Date()
    // Both checks are strict, so a start time exactly equal to now is neither live now nor
    // upcoming.
    return startTime.before(now)
  }

  /**
   * Determines if a sports video is a live upcoming event (not yet started).
   * A live video is one where now is before coverageStartTime.
   */
  fun isLiveUpcoming(video: SportsVideo): Boolean {
    val videoType = video.videoType ?: return false
    if (videoType.uppercase(Locale.ROOT) != "LIVE") return false
    
    val startTime = video.media?.coverageStartTime ?: return false
    val now = Date()
    return startTime.after(now)
  }

  /**
   * Returns the label telling how long the video is left to watch, with the hours until offTime.
   * Returns null for live videos, without an offTime, or more than 168 hours before offTime.
   */
  fun getExpiryLabel(video: SportsVideo): Pair<String, Int>? {
    // Exclude live videos which use a different date label
    val videoType = video.videoType
    if (videoType != null && videoType.equals("live", ignoreCase = true)) {
      return null
    }

    val offTime = video.offTime ?: return null

    var diffHours = DateFormatter.hoursBetween(Date(), offTime)
    // A zero hour difference is shown as 1 hour, so the label never reads 0 hours.
    if (diffHours == 0) diffHours = 1

    // Show label only within 168 hours (7 days)
    if (diffHours > 168) return null

    // If offTime is more than 24 hours from now, show number of days based on calendar day difference
    if (diffHours > 24) {
      // Day of year and year for offTime and today
      val cal = Calendar.getInstance()
      cal.time = offTime
      val offDayOfYear = cal.get(Calendar.DAY_OF_YEAR)
      val offYear = cal.get(Calendar.YEAR)
      
      cal.time = Date()
      val todayDayOfYear = cal.get(Calendar.DAY_OF_YEAR)
      val todayYear = cal.get(Calendar.YEAR)
      
      val daysDiff = if (offYear == todayYear) {
        // Same year: calculate day difference
        offDayOfYear - todayDayOfYear
      } else {
        // Different years: fallback to hours-based calculation
        (diffHours / 24.0).roundToInt()
      }
      
      val quantityString = OnDemandApp.instance.resources.getQuantityString(
        R.plurals.days_left_to_view,
        daysDiff,
        daysDiff
      )
      // The raw hour count is returned along with the label so buildMetadataText can pick the
      // urgency colour.
      return quantityString to diffHours
    }

    // Else return hours left
    val quantityString = OnDemandApp.instance.resources.getQuantityString(
      R.plurals.hours_left_to_watch,
      diffHours,
      diffHours
    )
    return quantityString to diffHours
  }

  /**
   * Returns the watch progress percent for a video, kept within 3-95% when above zero.
   * Returns null if no watched duration is stored or the video duration is unknown.
   */
  fun getWatchProgress(video: SportsVideo): Int? {
    // 1. Get duration watched
    val durationStr = ContentIoServiceBroker.instance.getDurationWatched(video.id)
    // If no watched duration is stored, the result is null rather than 0.
    val watchedSeconds = durationStr?.let { DurationParser.parseDuration(it) } ?: return null

    // 2. Determine total duration
    // Attempt to parse from video.media.duration, else 0 (unknown)
    val videoDurationSeconds = video.media?.duration?.let { DurationParser.parseDuration(it) } ?: 0
    if (videoDurationSeconds <= 0) return null

    // 3. Calculate percent
    val percent = watchedSeconds * 100.0 / videoDurationSeconds

    // Any progress under 3% shows as 3%, anything above 95% shows as 95%
    if (percent > 0 && percent < 3) return 3
    if (percent > 95) return 95

    return percent.toInt()
  }
}
