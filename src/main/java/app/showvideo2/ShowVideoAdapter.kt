/*
 * Shows a pageable list of videos in a RecyclerView and keeps only links that resolve to unexpired
 * videos. The constructor fills the list from the first page. When a row near the end is bound,
 * onBindViewHolder requests nextPage through the content service. ShowVideoPageObserver then
 * appends the results and clears requestedPage. requestedPage and nextPage are paging state shared
 * by both classes, and lastAnimatedPosition limits the fade-in to rows reached for the first time.
 */
package app.showvideo2

import android.content.Context
import android.graphics.drawable.InsetDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import androidx.recyclerview.widget.RecyclerView
import app.util2.WeakDrawableSpan
import app.util2.inflateView
import nz.co.obretor.ondemand.util.loadImage
import com.welveza.core4.extensions.getDrawableCompat
import com.welveza.core4.extensions.isNotNullOrBlank
import com.welveza.core4.extensions.isNotNullOrEmpty
import com.welveza.core4.extensions.setIntrinsicBounds
import com.welveza.core4.text.span.CustomFontSpan
import com.github.chuross.recyclerviewadapters.ItemAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import formatting.formatDuration
import app.extensions.setTextColorRes
import java.util.Random
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.play.model.embedded.ShowVideoList
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.extensions.visible
import nz.co.obretor.ondemand.phone.android.R

class ShowVideoAdapter(context: Context, showVideoList: ShowVideoList) : ItemAdapter<ContentLink, RecyclerView.ViewHolder>(context) {

  /**
   * URL of the page being fetched. It is set before the request and cleared by
   * ShowVideoPageObserver on success or error, so repeated binds near the end do not fetch the
   * same page twice.
   */
  var requestedPage: String? = null
  /**
   * URL of the next page to load, or null when no further page is known; each loaded page replaces
   * it.
   */
  var nextPage: String? = null
  /**
   * Highest position that has faded in. Starting at -1 makes position 0 animate on its first bind,
   * and scrolling back to lower positions does not animate them again.
   */
  var lastAnimatedPosition = -1

  init {
    // Drops links whose realized content is not a ShowVideo or is expired, and keeps the original
    // ContentLink for each remaining video.
    addAll(showVideoList.content.mapNotNull { contentLink ->
      contentLink.realize().let {
        val showVideo = it as? ShowVideo
        when {
          showVideo == null || showVideo.isExpired -> null
          else -> contentLink
        }
      }
    })
    nextPage = showVideoList.nextPage
  }

  override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
    // Unchecked cast, which holds because onCreateViewHolder only creates ShowVideoViewHolder.
    val holder = viewHolder as ShowVideoViewHolder
    val video = get(position).realize() as? ShowVideo
    if (video != null) {
      // True for every row except the last, so the last row hides its separator further down.
      val isSeparatorVisible = position < itemCount - 1

      //video
      holder.videoId = video.id
      // Progress is refreshed on every bind, outside the boundVideoId check, so a new percentage
      // shows even when the rest of the row is kept; 0 hides the bar.
      val watchedPercent = video.percentWatched
      val watchedProgressBarView = holder.progressBar
      when (watchedPercent) {
        0 -> watchedProgressBarView.visibility = View.GONE
        else -> {
          watchedProgressBarView.visibility = View.VISIBLE
          watchedProgressBarView.progress = video.percentWatched
        }
      }

      //bind fresh content
      if (holder.boundVideoId != video.id) {
        // The rest of the row is rebuilt only when the holder last showed a different video id, so
        // rebinding the same video keeps its labels, image and listeners.
        holder.boundVideoId = video.id

        //video labels
        val primaryLabel = video.primaryLabel()
        val primaryLabelView = holder.primaryLabelView
        primaryLabelView.text = primaryLabel

        //expiry
        val hoursLeftToWatch = video.hoursLeftToWatch()
        val expiryMessage = when {
          // No message when hours are unknown, above 31 days (744 hours) or the video is coming
          // up. Above 24 hours, whole days come from integer division, so 50 hours reads as 2
          // days; otherwise hours are shown.
          hoursLeftToWatch == null || hoursLeftToWatch > (31 * 24) || video.isComingUp -> null
          hoursLeftToWatch > 24 -> holder.itemView.resources.getQuantityString(R.plurals.days_left_to_view, (hoursLeftToWatch / 24), (hoursLeftToWatch / 24))
          else -> holder.itemView.resources.getQuantityString(R.plurals.hours_left_to_watch, hoursLeftToWatch, hoursLeftToWatch)
        }

        val badgeText = video.badge?.displayLabel ?: ""
        val badgeView = holder.badgeView
        badgeView.text = badgeText

        // A missing badge gives empty text, which hides the view.
        if (badgeView.text.isNotNullOrEmpty()) {
          badgeView.visibility = View.VISIBLE
        } else {
          badgeView.visibility = View.GONE
        }

        val secondaryLabel = video.secondaryLabel()
        val seasonLabel = video.primaryLabel()
        // Either caption flag is enough to add the captions icon.
        val hasCaptions = video.captioned || video.hasCaptions
        val hasSecondaryLabel = secondaryLabel.isNotNullOrBlank()

        // Captions
        val secondaryLabelView = holder.secondaryLabelView
        if (hasCaptions) {
          val builder: SpannableStringBuilder
          val targetStart: Int
          if (hasSecondaryLabel) {
            // The label is followed by a space, a bullet and two spaces, so length + 3 is the last
            // space, and the one-character icon span covers it. For a 5-character label the text
            // has 9 characters and the span runs from 8 to 9.
            targetStart = secondaryLabel!!.length + 3
            builder = SpannableStringBuilder(secondaryLabel + " \u2022  ")
          } else {
            // Without a secondary label the icon goes after the primary label instead; this
            // asserts that primaryLabel is not null.
            targetStart = seasonLabel!!.length + 3
            builder = SpannableStringBuilder(seasonLabel + " \u2022  ")
          }
          val drawable = holder.itemView.context.getDrawableCompat(R.drawable.ic_closed_captions_badge_10)
          if (drawable != null) {
            // Secondary Label + Captions (CC - icon)
            drawable.setIntrinsicBounds()
            // One density-independent pixel converted to pixels, used as a top inset that shifts
            // the icon down against the text.
            val insetTopPx = (1 * OnDemandApp.instance.screenDensity()).toInt()
            val insetDrawable = InsetDrawable(drawable, 0, insetTopPx, 0, 0)
            if (drawable.intrinsicWidth == insetDrawable.intrinsicWidth
                && drawable.intrinsicHeight == insetDrawable.intrinsicHeight) {
              // Extend the bounds by the top inset when the inset drawable reports the same size
              insetDrawable.setBounds(0, 0, insetDrawable.intrinsicWidth, insetDrawable.intrinsicHeight + insetTopPx)
            }
            insetDrawable.setIntrinsicBounds()
            builder.setSpan(WeakDrawableSpan(insetDrawable), targetStart, targetStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            if (hasSecondaryLabel) {
              secondaryLabelView.text = builder
            } else {
              // Label + Captions (CC - icon)
              primaryLabelView.text = builder
            }
          } else {
            // Fallback label
            secondaryLabelView.text = secondaryLabel
          }
        } else {
          // No Captions
          secondaryLabelView.text = secondaryLabel
        }

        // Hide/show label if no text
        secondaryLabelView.visibility = if (hasSecondaryLabel) View.VISIBLE else View.GONE

        val expiryView = holder.expiryView
        expiryView.text = expiryMessage
        // The color is set whenever hours are known, even when the message is null and the view is
        // hidden below. Above 96 hours the normal color is used; otherwise red.
        if (hoursLeftToWatch != null) {
          // Red for 4 days or less
          val colorResId = if (hoursLeftToWatch > (4 * 24)) R.color.TvnzDuke else R.color.TvnzRed
          expiryView.setTextColorRes(colorResId)
        }
        expiryView.visibility = if (expiryMessage.isNotNullOrBlank()) View.VISIBLE else View.GONE

        val tertiaryLabel = video.tertiaryLabel()
        val tertiaryLabelView = holder.tertiaryLabelView
        tertiaryLabelView.text = tertiaryLabel
        // Visibility depends only on tertiaryLabel() not being null, so an empty label still shows
        // the view.
        val tertiaryShouldShow = video.tertiaryLabel() != null

        tertiaryLabelView.visibility = if (tertiaryShouldShow) View.VISIBLE else View.GONE

        //video duration
        val duration = video.durationInSeconds.formatDuration()
        val durationView = holder.durationView
        durationView.text = duration

        //image
        loadImage(holder.imageView, video.image?.src)

        //synopsis
        val synopsisString = when {
          // With a certification, the text starts with it and a space, and only the
          // certification's characters get the bold blue text appearance. A null synopsis becomes
          // empty text.
          video.certification == null -> video.synopsis ?: ""
          else -> {
            val string = "${video.certification} ${video.synopsis ?: ""}"
            val builder = SpannableStringBuilder(string)
            builder.setSpan(CustomFontSpan(holder.itemView.context, R.style.TextAppearance_Bold_Blue), 0, video.certification!!.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            SpannableString.valueOf(builder)
          }
        }
        val hasWarning = video.warning.isNotNullOrBlank()

        // Each fresh bind resets the synopsis to three lines and hides the read-more view before
        // setting the text, so a reused holder does not keep the previous row's line limit.
        holder.synopsisView.apply {
          holder.readMoreView.visible(false)
          maxLines = 3
          setFullText(synopsisString)
          visible(true)
        }

        //warning
        holder.warningView.apply {
          text = video.warning
          visible(hasWarning)
        }

        //on click listeners
        holder.itemView.setOnClickListener(ShowVideoClickListener(holder, video, 0))
        // Click type 0 covers the whole row and type 1 the synopsis; only type 1 passes the
        // synopsis's expandable state.
        holder.synopsisView.setOnClickListener(ShowVideoClickListener(holder, video, 1))

        //separator
        holder.separatorView.visibility = if (isSeparatorVisible) View.VISIBLE else View.INVISIBLE
      }

      //animate in
      holder.itemView.apply {
        // The fade-in runs only when a position is reached going forward, with a random duration
        // from 0 to 500 ms inclusive.
        if (position > lastAnimatedPosition) {
          val anim = AlphaAnimation(0.0f, 1.0f)
          val duration = Random().nextInt(501).toLong()
          anim.duration = duration
          startAnimation(anim)
          lastAnimatedPosition = position
        }
      }
    }

    // Runs on any bind once the bound row is among the last two, even when the item was not a
    // video; with 20 items that means positions 18 and 19.
    if (itemCount - position <= 2 && nextPage != null) {
      // Locks on the adapter so that checking and setting requestedPage happen as one step. A
      // nextPage equal to requestedPage means that page is already being fetched.
      synchronized(this) {
        nextPage?.let {
          if (it != requestedPage) {
            requestedPage = it
            val broker = ServiceProvider2.getContentServiceBroker()
            // The result arrives on the main thread, where ShowVideoPageObserver appends the items
            // and clears requestedPage.
            broker.apiService.getShowVideoList(it)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(ShowVideoPageObserver(this))
          }
        }
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // Every row inflates the same item layout, and viewType is not used.
    return ShowVideoViewHolder(parent.inflateView(R.layout.view_show_video_item))
  }

  override fun getAdapterId(): Int {
    return 11
  }
}
