/*
 * Fills a card's optional views from one SportsVideo: thumbnail, title, timing info, competition
 * details, badge, live progress bar, play button and tablet description. The caller assigns the
 * view fields and calls bind. Any field left null is skipped through safe calls. The heroMode
 * argument and the app's tablet flag decide which views show and how they are styled. On phones,
 * the title and details are cut after layout in doOnLayout callbacks. The companion builds the
 * play button's label and its icon-prefixed text, and the button's click goes to a ClickAction
 * built with action 1.
 */
package app.home

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.graphics.drawable.InsetDrawable
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import com.welveza.core4.extensions.getDrawableCompat
import com.welveza.core4.extensions.setIntrinsicBounds
import app.datetime.DurationParser
import app.sports.format.SportsVideoFormatter
import text.StringUtils
import app.util2.DelimitedJoiner
import app.util2.WeakDrawableSpan
import app.util2.loadImageUrl
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.phone.android.R
import java.util.Date
import com.welveza.core4.extensions.toPx

/**
 * Holds references to views the caller supplies. bind never inflates or creates views; it only
 * fills, styles, shows or hides the ones assigned here.
 */
class SportsVideoCard {
    /**
     * Overwritten at the start of every bind call with that call's heroMode argument.
     */
    @JvmField
    var heroMode = false
    @JvmField
    var titleView: TextView? = null
    @JvmField
    var infoView: TextView? = null
    @JvmField
    var liveInfoView: TextView? = null
    @JvmField
    var descriptionView: TextView? = null
    @JvmField
    var detailsView: TextView? = null
    @JvmField
    var badgeView: ImageView? = null
    @JvmField
    var progressBar: ProgressBar? = null
    @JvmField
    var playButton: Button? = null
    @JvmField
    var extraView: Button? = null
    @JvmField
    var rootView: View? = null
    /**
     * thumbnailView is a parameter rather than a field, so it always gets either a loaded image or
     * the tile fallback.
     */
    fun bind(sportsVideo: SportsVideo, thumbnailView: ImageView, heroMode: Boolean) {
        this.heroMode = heroMode
        // Thumbnail
        val imageSrc = (
            sportsVideo.images?.find { it.type == "cover" }?.src
                ?: sportsVideo.images?.find { it.type == "tile" }?.src
            )
        // A cover image is preferred over a tile image. With neither, or no images list at all,
        // the bundled tile drawable is shown.
        when {
            imageSrc != null -> thumbnailView.loadImageUrl(imageSrc)
            else -> thumbnailView.setImageResource(R.drawable.main_bg_tile)
        }

        // Heading
        val visibleDisplayTitle = SportsVideoFormatter.getDisplayTitle(sportsVideo)
        // A null display title hides the title view. A non-null title is first shown in full and
        // only then possibly cut on phones.
        if (visibleDisplayTitle != null) {
            titleView?.text = visibleDisplayTitle

            /*
             * On phones, we'll need to manually truncate long titles.
             */
            if (!OnDemandApp.instance.isTablet) {
                // doOnLayout runs the block at once if the view is already laid out, otherwise
                // once after its next layout, so layout line data exists when the cut is measured.
                titleView?.let { title ->
                    title.doOnLayout {
                        // Cannot truncate until the layout is fully created.
                        if (title.layout != null && title.layout.lineCount > 1 && title.maxLines in 1..title.layout.lineCount) {
                            // The title will fall off the view and won't end gracefully so we
                            // need to truncate ourselves.
                            val nextLineStart = title.layout.getLineEnd(title.maxLines - 1)
                            // The guard above keeps maxLines - 1 a valid line index. getLineEnd
                            // gives the offset where the last allowed line ends. Example: maxLines
                            // 2, a 60-char title, second line ending at 40: the first 37 chars
                            // plus "..." are kept. An offset equal to the full length means the
                            // title already fits. Offsets of 3 or less leave the text unchanged.
                            if (nextLineStart != visibleDisplayTitle.length && nextLineStart > 3) {
                                val tmpTitle = visibleDisplayTitle.substring(0, nextLineStart - 3)
                                // The three dots take the place of the three removed characters.
                                // The cut is always taken from the captured full title, not from
                                // the view's current text.
                                titleView?.text = "$tmpTitle..."
                            }
                        }
                    }
                }
            }
        } else {
            titleView?.visibility = View.GONE
        }

        // Time information
        var info: CharSequence? = null
        // Live videos show only the formatter's date-time text; expiry, relative day and duration
        // are skipped.
        if (StringUtils.equalsIgnoreCase(sportsVideo.videoType, "live")) {
            info = SportsVideoFormatter.formatSportsDateTime(sportsVideo, true)
        } else {
            val infoBuilder = SpannableStringBuilder()
            // The pair's first value is the label text and its second is compared as hours left.
            // When present, it takes the place of the relative-day text.
            val expiryLabel = SportsVideoFormatter.getExpiryLabel(sportsVideo)
            if (expiryLabel != null) {
                val timeLeftHours = expiryLabel.second

                // Example: 30 hours left gives red, 72 gives orange-yellow (48 to 95 hours), and
                // 100 gives uppercase text with no colour span.
                if (timeLeftHours < 96) {
                    val textColor = when {
                        timeLeftHours < 24 * 2 -> R.color.TvnzRed
                        else -> R.color.OrangeyYellow
                    }
                    val maybeExpiringColorSpan = ForegroundColorSpan(
                        ContextCompat.getColor(OnDemandApp.instance, textColor)
                    )
                    // The span covers only the label just appended, from the old builder length to
                    // the new one. With INCLUSIVE_EXCLUSIVE, text appended later, such as the
                    // duration, does not take the colour.
                    val start = infoBuilder.length
                    infoBuilder.append(expiryLabel.first.uppercase())
                    infoBuilder.setSpan(maybeExpiringColorSpan, start, infoBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                } else {
                    infoBuilder.append(expiryLabel.first.uppercase())
                }
            } else {
                // Without an expiry label, the info starts with the relative day of the coverage
                // start, falling back to onTime. With neither date, nothing is appended here.
                val date = (
                    sportsVideo.media?.coverageStartTime
                        ?: sportsVideo.onTime
                    )
                val days = date?.let { SportsVideoFormatter.formatRelativeDay(it).uppercase() }
                if (days != null) {
                    infoBuilder.append(days)
                }
            }

            // Duration String
            var duration: String? = null
            // A missing duration, or a parsed value of 0 or less, leaves duration null, so nothing
            // is appended.
            val seconds = sportsVideo.media?.duration?.let { DurationParser.parseDuration(it) } ?: 0
            if (seconds > 0) {
                duration = when {
                    seconds < 0 -> ""
                    else -> {
                        // Integer division: 59 s and 119 s both give "1 min"; 600 s gives "10
                        // mins"; exactly 60 minutes gives "60 mins"; 3660 s (61 min) gives "1h
                        // 1m"; 7200 s (120 min) gives "2 hrs".
                        val minutes = seconds / 60
                        when {
                            minutes <= 1 -> "1 min"
                            minutes > 60 -> {
                                val res = StringBuilder()
                                val hours = minutes / 60
                                val remMin = minutes % 60
                                res.append(hours.toString())
                                when {
                                    remMin > 0 -> res.append("h ".plus(remMin).plus("m"))
                                    else -> res.append(if (hours == 1) " hr" else " hrs")
                                }
                                res.toString()
                            }
                            else -> "$minutes mins"
                        }
                    }
                }
            }
            // Uppercased, so "1h 1m" becomes "1H 1M". It follows any expiry or day text after a
            // bullet separator, or stands alone when the builder is still empty.
            val displayDuration = duration?.uppercase()
            if (displayDuration != null) {
                when {
                    infoBuilder.isNotEmpty() -> {
                        infoBuilder.append(" • ".plus(displayDuration))
                    }
                    else -> {
                        infoBuilder.append(displayDuration)
                    }
                }
            }
            info = infoBuilder
        }

        // Empty info hides both info views. On tablets, hero cards fill liveInfoView and other
        // cards fill infoView, and the unused view is hidden. Phones only set infoView's text and
        // leave visibility as it was.
        if (info == null || info.isEmpty()) {
            infoView?.visibility = View.GONE
            liveInfoView?.visibility = View.GONE
        } else {
            if (OnDemandApp.instance.isTablet) {
                if (heroMode) {
                    liveInfoView?.text = info
                    liveInfoView?.visibility = View.VISIBLE
                    infoView?.visibility = View.GONE
                } else {
                    infoView?.text = info
                    infoView?.visibility = View.VISIBLE
                    liveInfoView?.visibility = View.GONE
                }
            } else {
                infoView?.text = info
            }
        }

        // Description
        val competition = sportsVideo.getCompetition()?.title?.trim()
        val phase = sportsVideo.phase?.trim()
        // Each join runs only when at least one of its two parts is non-null and non-empty;
        // otherwise the result is null. The competition-and-phase result then becomes one part of
        // the details join.
        val competitionAndPhase =
            if (competition != null && !StringUtils.isEmpty(competition) ||
                phase != null && !StringUtils.isEmpty(phase)
            ) DelimitedJoiner.joinWithSeparator(": ", competition, phase) else null
        val details = sportsVideo.details?.trim()
        val detail =
            if (competitionAndPhase != null && !StringUtils.isEmpty(competitionAndPhase) ||
                details != null && !StringUtils.isEmpty(details)
            ) DelimitedJoiner.joinWithSeparator(" - ", competitionAndPhase, details) else null
        // A null or empty combined detail hides the details view.
        if (detail == null || detail.isEmpty()) {
            detailsView?.visibility = View.GONE
        } else {
            detailsView?.text = detail

            /*
             * On phones, we'll need to manually truncate long details.
             */
            if (!OnDemandApp.instance.isTablet) {
                // Unlike the title, this cut always keeps at most two lines, because getLineEnd(1)
                // is used whatever maxLines is. It runs only when the layout has more than one
                // line, so index 1 exists.
                detailsView?.let { view ->
                    view.doOnLayout {
                        // Cannot truncate until the layout is fully created.
                        if (view.layout != null && view.layout.lineCount > 1) {
                            // The details will fall off the view and won't end gracefully so we
                            // need to truncate ourselves.
                            val nextLineStart = view.layout.getLineEnd(1)
                            // Same rule as the title. Example: the second line ends at 80 of 120
                            // chars, so the first 77 chars plus "..." are kept.
                            if (nextLineStart != detail.length && nextLineStart > 3) {
                                val tmpDetail = detail.substring(0, nextLineStart - 3)
                                detailsView?.text = "$tmpDetail..."
                            }
                        }
                    }
                }
            }
        }

        // Badge
        if (SportsVideoFormatter.isLiveNow(sportsVideo)) {
            // Live now is checked before upcoming, so a video matching both gets the live badge.
            // Each badge also sets a matching tag string on the view.
            badgeView?.setImageResource(R.drawable.ic_badge_live)
            badgeView?.tag = "live"
        } else if (SportsVideoFormatter.isLiveUpcoming(sportsVideo)) {
            badgeView?.setImageResource(R.drawable.ic_badge_upcoming)
            badgeView?.tag = "upcoming"
        } else {
            // Without live state, the badge follows videoType case-insensitively. A null type
            // becomes an empty string and, like any unlisted type, hides the badge.
            when (sportsVideo.videoType?.uppercase() ?: "") {
                "REPLAY" -> {
                    badgeView?.setImageResource(R.drawable.ic_badge_replay)
                    badgeView?.tag = "replay"
                }
                "HIGHLIGHTS" -> {
                    badgeView?.setImageResource(R.drawable.ic_badge_highlights)
                    badgeView?.tag = "highlights"
                }
                "EXTRA" -> {
                    badgeView?.setImageResource(R.drawable.ic_badge_extra)
                    badgeView?.tag = "extra"
                }
                else -> badgeView?.visibility = View.GONE
            }
        }

        // Progress Bar
        if (heroMode || !SportsVideoFormatter.isLiveNow(sportsVideo)) {
            // The progress bar appears only on non-hero cards that are live now.
            progressBar?.visibility = View.GONE
        } else {
            progressBar?.visibility = View.VISIBLE
            // Missing coverage times default to now, so a missing end time makes the window end at
            // the current moment. The percentage is computed once at bind time and is not
            // refreshed here.
            progressBar?.let { bar ->
                val coverageStartDateTime =
                    sportsVideo.media?.coverageStartTime
                        ?: Date()
                val coverageEndDateTime =
                    sportsVideo.media?.coverageEndTime
                        ?: Date()
                val progress = SportsVideoFormatter.getProgressPercent(
                    coverageStartDateTime, coverageEndDateTime, Date()
                )
                bar.progress = progress
            }
        }

        // Play Button
        playButton?.let { btn ->
            when {
                // Hero buttons use the hero play icon and the hero ripple background. On phones
                // they also get wrap-content width and a bottom padding of 8 via toPx on a
                // ConstraintLayout parent.
                heroMode -> {
                    setButtonIconText(btn, getButtonLabel(sportsVideo), R.drawable.ic_play_in_hero_cc)
                    if (!OnDemandApp.instance.isTablet) {
                        val params = btn.layoutParams
                        params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                        btn.layoutParams = params

                        // Shift it up by a tad
                        val parentLayout = btn.parent as? ConstraintLayout
                        // The padding goes on the parent, not the button, and keeps its other
                        // three paddings. A parent that is not a ConstraintLayout is left
                        // untouched.
                        if (parentLayout != null) {
                            val btnBottomPx = 8.toPx(btn.context)
                            parentLayout.setPadding(
                                parentLayout.paddingLeft,
                                parentLayout.paddingTop,
                                parentLayout.paddingRight,
                                btnBottomPx
                            )
                        }
                    }
                    btn.setBackgroundResource(R.drawable.bg_button_hero_ripple)

                    // Marshmallow and above only
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        applyRipple(btn)
                    }
                }
                else -> {
                    // Non-hero buttons mirror the hero steps. On phones they stretch to match the
                    // parent's width, and the parent's bottom padding becomes 36 via toPx.
                    if (!OnDemandApp.instance.isTablet) {
                        val params = btn.layoutParams
                        params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                        btn.layoutParams = params

                        // Shift it up by a tad
                        val parentLayout = btn.parent as? ConstraintLayout
                        if (parentLayout != null) {
                            val btnBottomPx = 36.toPx(btn.context)
                            parentLayout.setPadding(
                                parentLayout.paddingLeft,
                                parentLayout.paddingTop,
                                parentLayout.paddingRight,
                                btnBottomPx
                            )
                        }
                    }
                    // The background is set before the icon text here, while the hero branch sets
                    // the text first. The text and the background are independent, so the order
                    // does not matter.
                    btn.setBackgroundResource(R.drawable.btn_primary)
                    setButtonIconText(
                        btn,
                        getButtonLabel(sportsVideo),
                        R.drawable.ic_play_in_hero_white
                    )

                    // Marshmallow and above only
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        applyPrimaryRipple(btn)
                    }
                }
            }
            // Set on every bind, replacing any earlier listener for this button.
            btn.setOnClickListener(ClickAction(sportsVideo, 1))
        }

        // The extra button is hidden on every bind, whatever the video.
        extraView?.visibility = View.GONE

        // Description
        if (OnDemandApp.instance.isTablet) {
            // The description shows only on tablet non-hero cards with a non-null description. On
            // phones the view is not touched at all.
            if (heroMode) {
                descriptionView?.visibility = View.GONE
            } else {
                val description = sportsVideo.description
                if (description != null) {
                    descriptionView?.visibility = View.VISIBLE
                    descriptionView?.text = description
                } else {
                    descriptionView?.visibility = View.GONE
                }
            }
        }
    }

    // Both draw the theme's ripple over the button (View.foreground, API 23+).
    private fun applyRipple(button: Button) {
        // The typed array is recycled only after getDrawable has read the drawable out of it.
        val attrs = button.context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
        button.foreground = attrs.getDrawable(0)
        attrs.recycle()
    }

    private fun applyPrimaryRipple(button: Button) = applyRipple(button)

    companion object {
        @JvmStatic
        fun getButtonLabel(video: SportsVideo) = when {
            // Upcoming live videos always get MORE INFO. Otherwise REPLAY and HIGHLIGHTS types get
            // their own labels, and every other type, null included, gets WATCH NOW.
            SportsVideoFormatter.isLiveUpcoming(video) -> "MORE INFO"
            else -> {
                when (video.videoType?.uppercase() ?: "") {
                    "REPLAY" -> "WATCH REPLAY"
                    "HIGHLIGHTS" -> "WATCH HIGHLIGHTS"
                    else -> "WATCH NOW"
                }
            }
        }
        @JvmStatic
        fun setButtonIconText(button: Button, message: String, @DrawableRes resourceId: Int) {
            // If the drawable cannot be resolved, the else branch falls back to an ImageSpan that
            // loads the same resource, aligned to the baseline.
            val drawable = button.context.getDrawableCompat(resourceId)
            val imageSpan =
                if (drawable != null) {
                    drawable.setIntrinsicBounds()
                    // Apply an additional vertical offset on the button text icon
                    val verticalOffset = (1 * OnDemandApp.instance.screenDensity()).toInt()
                    val offsetDrawable =
                        InsetDrawable(
                            drawable,
                            0,
                            verticalOffset,
                            0,
                            0
                        )
                    // When the inset drawable reports the same intrinsic size as the original, its
                    // bounds are made taller by the offset.
                    if (drawable.intrinsicWidth == offsetDrawable.intrinsicWidth &&
                        drawable.intrinsicHeight == offsetDrawable.intrinsicHeight
                    ) {
                        // The InsetDrawable is not changed, adjust the bounds to offset
                        offsetDrawable.setBounds(
                            0,
                            0,
                            offsetDrawable.intrinsicWidth,
                            offsetDrawable.intrinsicHeight + verticalOffset
                        )
                    }
                    offsetDrawable.setIntrinsicBounds()
                    WeakDrawableSpan(offsetDrawable)
                } else {
                    ImageSpan(button.context, resourceId, ImageSpan.ALIGN_BASELINE)
                }
            // The span replaces only the first of the three spaces with the icon. The two spaces
            // that remain separate it from the message, as in "   WATCH NOW".
            val iconText = SpannableString("   $message") // leading spaces leave room for the icon
            iconText.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            button.text = iconText
        }
    }
}
