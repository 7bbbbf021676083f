/*
 * Fills one RecyclerView row from a SmartWatch module: a thumbnail, duration, play button,
 * remaining-time bar, episode labels, expiry notice, synopsis and warning. onCreateViewHolder and
 * onBindViewHolder both call bindViews, which stores the row's child views in the lateinit fields.
 * onBindViewHolder then reads those fields. When the module has no watchEntity, the row is kept in
 * the layout but made invisible. Each view whose visibility can change is set explicitly in every
 * branch, so a reused row keeps nothing from the item it showed before.
 */
package nz.co.obretor.ondemand.ui.viewadapters.shows

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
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
import nz.co.obretor.ondemand.util.loadImage
import com.github.chuross.recyclerviewadapters.ViewItem
import countdown.ui.FontSpan
import countdown.ui.RoundedBackgroundSpan
import formatting.formatDuration
import views.PlayClickListener
import views.RoundedOutlineProvider
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.SmartWatch
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.widget.ExpandableTextView
import com.welveza.core4.extensions.floor

class SmartWatchViewItem(context: Context, val smartWatch: SmartWatch) : ViewItem(context, R.layout.view_smart_watch) {

    /**
     * These fields are assigned only in bindViews. Reading any of them before bindViews has run
     * throws UninitializedPropertyAccessException.
     */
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

    // Appends a "<CC>" placeholder to the label and replaces it with the captions icon
    fun withCaptionIcon(label: String): SpannableString {
        // The two spaces keep the icon apart from the text. For label "Ep 3" the string is "Ep 3
        // <CC>", the tag starts at index 6, and the image span covers 6 to 10, which is exactly
        // the four characters of "<CC>".
        val labelWithCaptionTag = SpannableString("$label  <CC>")
        val indexOfTag = labelWithCaptionTag.indexOf("<CC>")
        labelWithCaptionTag.setSpan(ImageSpan(context, R.drawable.ic_captions_new, DynamicDrawableSpan.ALIGN_BASELINE), indexOfTag, indexOfTag + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return labelWithCaptionTag
    }

    /**
     * Looks up every child by id in the given row view, so the fields always point at the row most
     * recently passed in.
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

        // Binds the fields again here because the holder passed in may differ from the one these
        // fields last pointed at.
        bindViews(holder.itemView)

        val watchActionVideo = smartWatch.watchEntity
        // INVISIBLE keeps the row's space in the list, whereas GONE would collapse it.
        holder.itemView.visibility = if (watchActionVideo != null) View.VISIBLE else View.INVISIBLE

        if (watchActionVideo != null) {

            ivThumbnail.run {
                clipToOutline = true
                outlineProvider = RoundedOutlineProvider(this)

                loadImage(ivThumbnail, watchActionVideo.image?.src)
            }

            tvTimestamp.text = watchActionVideo.durationInSeconds.formatDuration()

            // Prefixes the play button label with a play icon
            val addIcon: (String) -> CharSequence = { label ->
                SpannableString("  $label").apply {
                    // The span covers only index 0, the first of the two leading spaces. The
                    // second space separates the icon from the label, so "PLAY" becomes icon,
                    // space, "PLAY".
                    setSpan(ImageSpan(context, R.drawable.ic_play, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            // Falls back to "PLAY" when either watchAction or its actionLabel is null.
            btnPlay.text = addIcon(smartWatch.watchAction?.actionLabel ?: "PLAY")
            btnPlay.setOnClickListener(PlayClickListener(watchActionVideo, 1))

            // Formats the remaining seconds of the video
            val timeFormat: (Int) -> CharSequence = { secondsLeft ->
                val minutesLeft = secondsLeft / 60
                if (minutesLeft >= 60) "${minutesLeft / 60}h ${minutesLeft % 60}m left" else "${minutesLeft}m left"
            }
            // When percentWatched is zero or less, both the text and the bar are hidden.
            if (watchActionVideo.percentWatched > 0) {
                tvWatchedAmount.visibility = View.VISIBLE
                pbWatchedAmount.visibility = View.VISIBLE

                // Example: percentWatched 25 and duration 3600 give 0.75 × 3600 = 2700 seconds.
                // timeFormat turns that into 45 minutes, shown as "45m left". Durations of 60
                // minutes or more use hours, so 5400 seconds shows as "1h 30m left".
                val secondsLeft = (((100f - watchActionVideo.percentWatched) / 100f) * watchActionVideo.durationInSeconds).floor()
                tvWatchedAmount.text = timeFormat(secondsLeft)
                pbWatchedAmount.progress = watchActionVideo.percentWatched
            } else {
                tvWatchedAmount.visibility = View.GONE
                pbWatchedAmount.visibility = View.GONE
            }

            val hasCaptionIcon = watchActionVideo.hasCaptions || watchActionVideo.captioned
            val primaryLabel = watchActionVideo.primaryLabel() ?: ""
            val secondaryLabel = watchActionVideo.secondaryLabel()

            // The captions icon is attached to the episode line only when there is no secondary
            // label. Otherwise it goes on the title line, so it appears once at most.
            tvEpisode.text = when {
                hasCaptionIcon && secondaryLabel.isNullOrEmpty() -> withCaptionIcon(primaryLabel)
                else -> primaryLabel
            }

            tvEpisodeTitle.visibility = View.VISIBLE
            when {
                // The !! comes after the non-empty check in the same condition. The title view is
                // hidden when there is no secondary label.
                hasCaptionIcon && !secondaryLabel.isNullOrEmpty() -> tvEpisodeTitle.text = withCaptionIcon(secondaryLabel!!)
                !secondaryLabel.isNullOrEmpty() -> tvEpisodeTitle.text = secondaryLabel
                else -> tvEpisodeTitle.visibility = View.GONE
            }

            // Expiry is only shown when less than 744 hours (31 days) remain
            val hoursLeftToWatch = watchActionVideo.hoursLeftToWatch()
            if (hoursLeftToWatch != null && hoursLeftToWatch < 744) {
                val expiryText = when {
                    // Integer division drops partial days, so 50 hours shows as 2 days. Exactly 24
                    // hours falls through to the hours message.
                    hoursLeftToWatch > 24 -> {
                        val days = hoursLeftToWatch / 24
                        context.resources.getQuantityString(R.plurals.days_left_to_view, days, days)
                    }
                    else -> {
                        context.resources.getQuantityString(R.plurals.hours_left_to_watch, hoursLeftToWatch, hoursLeftToWatch)
                    }
                }

                tvExpiring.text = when {
                    // Below 48 hours the text is red, from 48 to 95 hours it is orange-yellow, and
                    // otherwise it is uncoloured. So 30 hours shows as "1 day" in red. The colours
                    // are resolved through OnDemandApp.instance rather than the row's context.
                    hoursLeftToWatch < 48 -> {
                        SpannableStringBuilder().append(
                            expiryText,
                            ForegroundColorSpan(
                                ContextCompat.getColor(OnDemandApp.instance, R.color.TvnzRed)
                            ),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    hoursLeftToWatch < 96 -> {
                        SpannableStringBuilder().append(
                            expiryText,
                            ForegroundColorSpan(
                                ContextCompat.getColor(OnDemandApp.instance, R.color.OrangeyYellow)
                            ),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    else -> {
                        expiryText
                    }
                }
                tvExpiring.visibility = View.VISIBLE
            } else {
                tvExpiring.visibility = View.GONE
            }

            val certification = watchActionVideo.certification ?: ""
            // trim removes the leading space when there is no certification. For certification
            // "PG", the text reads "PG " followed by the synopsis, and the badge spans cover
            // indices 0 to 2.
            val synopsis = "$certification ${watchActionVideo.synopsis}".trim()

            val roundedBackgroundSpan = RoundedBackgroundSpan(
                    context,
                    R.color.Grey_47,
                    R.dimen.badge_radius,
                    R.dimen.padding_small
            )
            val fontSpan = FontSpan(context, R.style.TextAppearance_Show_Body_Bold)
            val synopsisContent = SpannableString(synopsis)
            // Both spans cover only the certification prefix. With an empty certification their
            // range is 0 to 0.
            synopsisContent.setSpan(roundedBackgroundSpan, 0, certification.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            synopsisContent.setSpan(fontSpan, 0, certification.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            tvSynopsis.run {
                // Clicking the synopsis calls toggle on the ExpandableTextView, which receives the
                // full styled text.
                setFullText(synopsisContent)
                setOnClickListener {
                    toggle()
                }
            }

            watchActionVideo.warning?.let {
                tvWarning.visibility = View.VISIBLE
                tvWarning.text = it
            }

            // Hides the warning when there is none, so a reused row does not keep the warning from
            // its previous item.
            if (watchActionVideo.warning == null)
                tvWarning.visibility = View.GONE
        }
    }

    /**
     * Creates the holder through ViewItem and then runs bindViews once on its item view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder  =
        super.onCreateViewHolder(parent, viewType).apply {
            with(this.itemView) {
                bindViews(this)
            }
        }
}
