/*
 * Binds one recycler row for the video held by a SmartWatch module: thumbnail, duration, play
 * button, remaining-time progress, title lines with a caption icon, an expiry countdown, a
 * synopsis with a certification badge, and a warning. The item inflates
 * deprecated_view_smart_watch. Both onCreateViewHolder and onBindViewHolder call bindViews to fill
 * the lateinit view fields before any of them is read. On each bind the fields point at the holder
 * being bound, and every child is set again from the watch entity. When there is no entity, the
 * row is made invisible and nothing else changes.
 */
package nz.co.obretor.ondemand.ui.viewadapters.shows

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.chuross.recyclerviewadapters.ViewItem
import countdown.ui.FontSpan
import countdown.ui.RoundedBackgroundSpan
import nz.co.obretor.ondemand.util.loadImage
import formatting.formatDuration
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.SmartWatch
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.widget.ExpandableTextView
import views.PlayClickListener
import views.RoundedOutlineProvider
import com.welveza.core4.extensions.floor

class DeprecatedSmartWatchViewItem(
    context: Context,
    val smartWatch: SmartWatch
) :
    ViewItem(context, R.layout.deprecated_view_smart_watch) {

    lateinit var ivThumbnail: ImageView
    lateinit var tvTimestamp: TextView
    lateinit var tvWatchedAmount: TextView
    lateinit var tvEpisode: TextView
    lateinit var tvEpisodeTitle: TextView
    lateinit var tvExpiring: TextView
    lateinit var tvWarning: TextView
    lateinit var tvSynopsis: ExpandableTextView
    lateinit var btnPlay: Button
    lateinit var pbWatchedAmount: ProgressBar

    /**
     * Appends two spaces and a four-character placeholder, then puts the caption drawable over
     * exactly those four characters, aligned to the baseline. indexOf finds the first occurrence,
     * so if the text already contains the same token, the icon lands there instead.
     */
    fun addCaptionIcon(text: String): SpannableString {
        val view = SpannableString("$text  <CC>")
        val start = view.indexOf("<CC>")
        val image = ImageSpan(context, R.drawable.ic_captions_new, ImageSpan.ALIGN_BASELINE)
        view.setSpan(image, start, start + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return view
    }

    /**
     * Must run before any lateinit field is touched, or Kotlin throws an uninitialized-property
     * error. It is called again on bind because a recycled holder may not be the one these fields
     * last pointed at.
     */
    fun bindViews(view: View) {
        ivThumbnail = view.findViewById(R.id.iv_thumbnail)
        tvTimestamp = view.findViewById(R.id.tv_timestamp)
        tvWatchedAmount = view.findViewById(R.id.tv_watched_amount)
        tvEpisode = view.findViewById(R.id.tv_episode)
        tvEpisodeTitle = view.findViewById(R.id.tv_episode_title)
        tvExpiring = view.findViewById(R.id.tv_expiring)
        tvWarning = view.findViewById(R.id.tv_warning)
        tvSynopsis = view.findViewById(R.id.tv_synopsis)
        btnPlay = view.findViewById(R.id.btn_play)
        pbWatchedAmount = view.findViewById(R.id.pb_watched_amount)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val viewHolder = holder.itemView
        bindViews(viewHolder)

        // With no watch action video, the row is hidden and binding stops here.
        val watchActionVideo = smartWatch.watchEntity ?: run {
            // INVISIBLE keeps the row's layout space, unlike GONE.
            viewHolder.visibility = View.INVISIBLE
            return
        }
        viewHolder.visibility = View.VISIBLE

        // Clips the thumbnail to the outline supplied by RoundedOutlineProvider before the image
        // loads.
        with(ivThumbnail) {
            clipToOutline = true
            outlineProvider = RoundedOutlineProvider(this)
            loadImage(this, watchActionVideo.image?.src)
        }

        tvTimestamp.text = watchActionVideo.durationInSeconds.formatDuration()

        // Prefixes the play button label with a play icon
        val addIcon: (String) -> CharSequence = { label ->
            val text = SpannableString("  $label")
            val image = ImageSpan(context, R.drawable.ic_play, ImageSpan.ALIGN_BASELINE)
            text.setSpan(image, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text
        }
        // Falls back to "PLAY" when there is no watch action or it has no label.
        val playTimeText = smartWatch.watchAction?.actionLabel ?: "PLAY"

        btnPlay.text = addIcon(playTimeText)
        btnPlay.setOnClickListener(PlayClickListener(watchActionVideo, 0))

        val tvResumeInfoTimeFormat: (Int) -> CharSequence = { seconds ->
            seconds.formatDuration()
        }
        val watchedAmountPercentage = watchActionVideo.percentWatched
        // Zero or a negative percentage hides both the remaining-time text and the progress bar.
        if (watchedAmountPercentage > 0) {
            tvWatchedAmount.visibility = View.VISIBLE
            pbWatchedAmount.visibility = View.VISIBLE
            // The unwatched fraction is multiplied by durationInSeconds, so the result is in
            // seconds. For example, 40 percent of 3000 gives 0.6 × 3000 = 1800, floored and then
            // formatted.
            val timeLeft = (100 - watchedAmountPercentage) / 100F
            val timeLeftInMinutes = (timeLeft * watchActionVideo.durationInSeconds).floor()
            tvWatchedAmount.text = tvResumeInfoTimeFormat(timeLeftInMinutes)
            pbWatchedAmount.progress = watchedAmountPercentage
        } else {
            tvWatchedAmount.visibility = View.GONE
            pbWatchedAmount.visibility = View.GONE
        }

        // The caption icon goes on the last visible line. It follows the subtitle when there is
        // one, otherwise the title, and the subtitle line is hidden when it is null or empty.
        val captioned = watchActionVideo.hasCaptions || watchActionVideo.captioned
        val title = watchActionVideo.primaryLabel().orEmpty()
        val subTitle = watchActionVideo.secondaryLabel()
        tvEpisode.text = if (captioned && subTitle.isNullOrEmpty()) addCaptionIcon(title) else title
        tvEpisodeTitle.visibility = View.VISIBLE
        if (captioned && !subTitle.isNullOrEmpty()) {
            tvEpisodeTitle.text = addCaptionIcon(subTitle)
        } else if (!subTitle.isNullOrEmpty()) {
            tvEpisodeTitle.text = subTitle
        } else {
            tvEpisodeTitle.visibility = View.GONE
        }

        val hoursLeftToWatch = watchActionVideo.hoursLeftToWatch()
        // Hides the expiry text when the remaining hours are unknown or at least 744 (31 days).
        if (hoursLeftToWatch == null || (hoursLeftToWatch >= (31 * 24))) {
            tvExpiring.visibility = View.GONE
        } else {
            // Above 24 hours, the text shows whole days by integer division, so 50 hours reads as
            // 2 days. Exactly 24 hours or less uses the hours plural.
            val hoursToWatchText = if (hoursLeftToWatch > 24) {
                val days = hoursLeftToWatch / 24
                context.resources.getQuantityString(R.plurals.days_left_to_view, days, days)
            } else {
                context.resources.getQuantityString(
                    R.plurals.hours_left_to_watch,
                    hoursLeftToWatch,
                    hoursLeftToWatch
                )
            }
            // Under 48 hours the text is red and under 96 it is yellow; otherwise it stays plain.
            // For example, 30 hours gives "1 day" in red. Colors are resolved from
            // OnDemandApp.instance rather than this item's context.
            val certifyLabel: CharSequence = when {
                hoursLeftToWatch < (24 * 2) -> {
                    // Red
                    SpannableStringBuilder().apply {
                        val lightGrayColor = ContextCompat.getColor(OnDemandApp.instance, R.color.TvnzRed)
                        val colorSpan = ForegroundColorSpan(lightGrayColor)
                        // The builder is empty here, so len is 0 and the span covers the whole
                        // appended text.
                        val len = length
                        append(hoursToWatchText)
                        setSpan(colorSpan, len, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
                hoursLeftToWatch < (24 * 4) -> {
                    // Yellow
                    SpannableStringBuilder().apply {
                        val lightGrayColor = ContextCompat.getColor(OnDemandApp.instance, R.color.OrangeyYellow)
                        val colorSpan = ForegroundColorSpan(lightGrayColor)
                        val len = length
                        append(hoursToWatchText)
                        setSpan(colorSpan, len, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
                else -> hoursToWatchText
            }
            tvExpiring.visibility = View.VISIBLE
            tvExpiring.text = certifyLabel
        }

        // When certification is empty, trim removes the leading space and both spans below become
        // zero-length.
        val synopsisText = (watchActionVideo.certification.orEmpty() + " " + watchActionVideo.synopsis).trim()
        val certText = watchActionVideo.certification.orEmpty()
        val gradient = RoundedBackgroundSpan(
            context,
            R.color.Grey_47,
            R.dimen.badge_radius,
            R.dimen.padding_small
        )
        val fontSpan = FontSpan(context, R.style.TextAppearance_Show_Body_Bold)
        val synopsisSpan = SpannableString(synopsisText)
        // Both spans cover only the first certText.length characters, the certification text,
        // drawing it as a bold badge ahead of the synopsis.
        synopsisSpan.setSpan(gradient, 0, certText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        synopsisSpan.setSpan(fontSpan, 0, certText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tvSynopsis.setFullText(synopsisSpan)
        // Tapping the synopsis toggles its expansion.
        tvSynopsis.setOnClickListener {
            tvSynopsis.toggle()
        }

        // The assignment makes the lambda return Unit, so the elvis branch runs only when the
        // warning is null.
        watchActionVideo.warning?.let {
            tvWarning.visibility = View.VISIBLE
            tvWarning.text = it
        } ?: run {
            tvWarning.visibility = View.GONE
        }
    }

    /**
     * Fills the view fields as soon as the holder is created, before the first bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val result = super.onCreateViewHolder(parent, viewType)
        val viewHolder = result.itemView
        bindViews(viewHolder)
        return result
    }
}
