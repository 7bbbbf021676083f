/*
 * Renders a tile for a sports video, a news video or a show, each reached by realizing the bound
 * ContentLink. The constructor inflates the layout, caches child views and sets an empty default
 * state. bind runs the branch for the realized type, and each branch drives the shared helpers
 * that adjust those same cached views. Only loadImage makes the overlay titleText visible, for a
 * missing or failed image. Live and upcoming flags steer the badge, hide the duration and choose
 * between live and watched progress.
 */
package dordavia

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.welveza.core4.extensions.setHeight
import com.welveza.core4.extensions.toPx
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import datetime.parseDuration
import formatting.formatDuration
import app.sports.format.SportsVideoFormatter
import news.video.NewsVideoFormatter
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.play.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.phone.android.R
import java.util.Date

class SportDordaVia @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : DordaViaView(context, attrs) {

  override var dordaVia: ContentLink? = null

  private var badgeImage: ImageView?
  private var progressBar: ProgressBar?
  private var spacer: View?
  private var titleText: TextView?
  private var titleAlwaysVisibleText: TextView?
  private var subtitleText: TextView?
  private var scheduleText: TextView?
  private var timestampText: TextView?

  override val imageView: ImageView?
    get() = findViewById(R.id.dordavia_image)

  override val selectionBorderView: View?
    get() = findViewById(R.id.dordavia_selection_border)

  init {
    View.inflate(context, R.layout.view_dordavia_sport, this)

    super.setupImageClip(context)

    badgeImage = findViewById(R.id.dordavia_badge)
    progressBar = findViewById(R.id.dordavia_progress)
    spacer = findViewById(R.id.dordavia_min_height_spacer)
    titleText = findViewById(R.id.dordavia_text_title)
    titleAlwaysVisibleText = findViewById(R.id.dordavia_text_title_always_visible)
    subtitleText = findViewById(R.id.dordavia_subtitle)
    scheduleText = findViewById(R.id.dordavia_schedule)
    timestampText = findViewById(R.id.dordavia_timestamp)

    // Default state before any bind: overlay title, progress and duration hidden; the
    // always-visible title, subtitle and schedule shown but empty; progress drawable preset to the
    // live style.
    titleText?.visibility = View.GONE
    progressBar?.visibility = View.GONE
    progressBar?.progress = 0
    progressBar?.setProgressDrawable(ResourcesCompat.getDrawable(resources, R.drawable.bg_live_progress, null))
    titleAlwaysVisibleText?.visibility = View.VISIBLE
    titleAlwaysVisibleText?.text = ""
    subtitleText?.visibility = View.VISIBLE
    subtitleText?.text = ""
    scheduleText?.visibility = View.VISIBLE
    scheduleText?.text = ""
    timestampText?.visibility = View.GONE
    timestampText?.text = ""
  }

  /**
   * With no src, any pending Picasso request for the image view is cancelled so a load from an
   * earlier bind cannot replace the default tile, and the overlay title is styled and shown
   * instead.
   */
  fun loadImage(src: String?) {
    if(src == null) {
      imageView?.let { Picasso.get().cancelRequest(it) }
      imageView?.setImageResource(R.drawable.bg_tile_default)
      styleTitle()
    } else {
      titleText?.visibility = View.GONE
      // Relative paths get a fixed host prefix, and the check ignores case. A size query is then
      // appended, so "/img/a.jpg" becomes the prefix plus "/img/a.jpg?width=300&height=169".
      val base = if(src.lowercase().startsWith("http")) {
        src
      } else {
        "https://api.example$src"
      }
      val url = "$base?width=300&height=169"
      // The old image is cleared and no placeholder is used, so a recycled tile stays blank until
      // the new image arrives; a failed load falls back as in the null case.
      imageView?.setImageDrawable(null)
      Picasso.get().load(url).noPlaceholder().into(imageView, object : Callback {
        override fun onSuccess() {
          loadedUrl = url
        }

        override fun onError(e: Exception) {
          imageView?.setImageResource(R.drawable.bg_tile_default)
          styleTitle()
        }
      })
    }
  }

  /**
   * The always-visible text gets the full title, and the overlay text gets shortTitle, or
   * baseTitle when that is null. A null title hides both.
   */
  private fun updateTitle(title: String?, shortTitle: String?, baseTitle: String?) {
    if(title != null) {
      titleText?.text = shortTitle?:baseTitle
      titleAlwaysVisibleText?.text = title
      titleAlwaysVisibleText?.visibility = View.VISIBLE
    } else {
      titleText?.visibility = View.GONE
      titleAlwaysVisibleText?.visibility = View.GONE
    }
  }

  /**
   * Overlay title over the default tile: up to three lines, 20sp with 6px extra line spacing on
   * tablets, 15sp with 4px otherwise.
   */
  private fun styleTitle() {
    titleText?.let {
      it.visibility = View.VISIBLE
      it.maxLines = 3
      it.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (OnDemandApp.instance.isTablet) 20f else 15f)
      it.setLineSpacing(if (OnDemandApp.instance.isTablet) 6f else 4f, 1f)
    }
  }

  private fun updateBadge(isLiveUpcoming: Boolean, isLiveNow: Boolean) {
    if(isLiveUpcoming || isLiveNow) {
      if(isLiveNow) {
        badgeImage?.setImageResource(R.drawable.ic_badge_live)
      } else {
        badgeImage?.setImageResource(R.drawable.ic_badge_upcoming)
      }
      badgeImage?.visibility = View.VISIBLE
      // The height is set to 22 via toPx, then the params are assigned back because setting
      // layoutParams is what requests a new layout.
      badgeImage?.let { badge ->
        badge.layoutParams.apply {
          height = 22.toPx(context)
        }.also {
          badge.layoutParams = badge.layoutParams
        }
      }
    } else {
      badgeImage?.visibility = View.GONE
    }
  }

  /**
   * Duration shows only for items that are neither live nor upcoming and have a text.
   */
  private fun updateTimestamp(text: String?, isLiveUpcoming: Boolean, isLiveNow: Boolean) {
    if(isLiveUpcoming || isLiveNow || text == null) {
      timestampText?.visibility = View.GONE
    } else {
      timestampText?.visibility = View.VISIBLE
      timestampText?.text = text
    }
  }

  private fun updateProgress(isLiveNow: Boolean, isLiveUpcoming: Boolean, coverageStart: Date?, coverageEnd: Date?, watchProgress: Int?) {
    // The rounded outline's top sits the image's height above the bar's bottom. A 4px bar under a
    // 169px image spans -165 to 4, so only its bottom corners fall inside the bar.
    progressBar?.outlineProvider = object : ViewOutlineProvider() {
      override fun getOutline(view: View?, outline: Outline?) {
        outline?.setRoundRect(0, (view?.height ?: 0) - (imageView?.height ?: 0), view?.width ?: 0, view?.height ?: 0, resources.getDimension(R.dimen.tile_radius))
      }
    }
    progressBar?.clipToOutline = true
    // Missing coverage start or end times are replaced by the current time before
    // getProgressPercent is called.
    if(isLiveNow) {
      progressBar?.visibility = View.VISIBLE
      progressBar?.setProgressDrawable(ResourcesCompat.getDrawable(resources, R.drawable.bg_live_progress, null))
      progressBar?.progress = SportsVideoFormatter.getProgressPercent(coverageStart ?: Date(), coverageEnd ?: Date(), Date())
    } else if(!isLiveUpcoming && watchProgress?:-1 > 0) {
      progressBar?.visibility = View.VISIBLE
      progressBar?.progress = watchProgress ?: -1
      progressBar?.setProgressDrawable(ResourcesCompat.getDrawable(resources, R.drawable.bg_watched_progress, null))
    } else {
      progressBar?.visibility = View.GONE
    }
  }

  override fun bind(cLink: ContentLink, suppressedBadges: List<Badge>) {
    if(dordaVia != cLink) {
      val sportVideo: SportsVideo? = cLink.realize() as? SportsVideo
      val newsVideo: NewsVideo? = cLink.realize() as? NewsVideo
      val show: Show? = cLink.realize() as? Show
      // Re-shown on every bind because the news branch hides them and a reused view would
      // otherwise keep them hidden.
      subtitleText?.visibility = View.VISIBLE
      scheduleText?.visibility = View.VISIBLE
      if(sportVideo != null) {
        // Only an image of type "tile" is used; with none, loadImage gets null and shows the
        // default tile.
        loadImage(sportVideo.images?.find { it.type == "tile" }?.src)

        updateTitle(
          title = SportsVideoFormatter.getDisplayTitle(sportVideo),
          shortTitle = sportVideo.shortTitle,
          baseTitle = sportVideo.title
        )

        updateBadge(
          isLiveUpcoming = SportsVideoFormatter.isLiveUpcoming(sportVideo),
          isLiveNow = SportsVideoFormatter.isLiveNow(sportVideo)
        )

        updateProgress(
          isLiveNow = SportsVideoFormatter.isLiveNow(sportVideo),
          isLiveUpcoming = SportsVideoFormatter.isLiveUpcoming(sportVideo),
          coverageStart = sportVideo.media?.coverageStartTime,
          coverageEnd = sportVideo.media?.coverageEndTime,
          watchProgress = SportsVideoFormatter.getWatchProgress(sportVideo)
        )

        updateTimestamp(
          text = sportVideo.media?.duration?.parseDuration()?.formatDuration(),
          isLiveNow = SportsVideoFormatter.isLiveNow(sportVideo),
          isLiveUpcoming = SportsVideoFormatter.isLiveUpcoming(sportVideo)
        )

        subtitleText?.text = SportsVideoFormatter.getCompetitionName(sportVideo).orEmpty()
        scheduleText?.text = SportsVideoFormatter.buildMetadataText(sportVideo, true, true)
      }
      if(newsVideo != null) {
        loadImage(newsVideo.images?.find { it.type == "tile" }?.src)

        updateTitle(
          title = newsVideo.title?.trim() ?: newsVideo.shortTitle?.trim(),
          shortTitle = newsVideo.shortTitle,
          baseTitle = newsVideo.title
        )

        updateBadge(
          isLiveUpcoming = NewsVideoFormatter.isUpcoming(newsVideo),
          isLiveNow = NewsVideoFormatter.isLive(newsVideo)
        )

        spacer?.setHeight(70, true)

        updateProgress(
          isLiveNow = NewsVideoFormatter.isLive(newsVideo),
          isLiveUpcoming = NewsVideoFormatter.isUpcoming(newsVideo),
          coverageStart = newsVideo.media?.coverageStartTime,
          coverageEnd = newsVideo.media?.coverageEndTime,
          watchProgress = NewsVideoFormatter.getProgressPercent(newsVideo)
        )

        updateTimestamp(
          text = newsVideo.media?.duration?.parseDuration()?.formatDuration(),
          isLiveNow = NewsVideoFormatter.isLive(newsVideo),
          isLiveUpcoming = NewsVideoFormatter.isUpcoming(newsVideo)
        )

        subtitleText?.visibility = View.GONE
        scheduleText?.visibility = View.GONE
      }

      // A show takes image, title, badge and duration from getWatchActionVideo when that returns a
      // video. Otherwise the show itself supplies them, with the synopsis as subtitle and no
      // duration. Progress is always hidden here.
      if(show != null) {
        val videoWithWatch = show.getWatchActionVideo()

        spacer?.setHeight(80, true)
        progressBar?.visibility = View.GONE

        if(videoWithWatch != null) {
          // Image source falls back from tile to cover to plain image, then to the default tile.
          loadImage(videoWithWatch.tileImage?.src ?: videoWithWatch.coverImage?.src ?: videoWithWatch.image?.src)

          updateTitle(
            title = videoWithWatch.formatHeroTitle(),
            shortTitle = videoWithWatch.primaryLabel(),
            baseTitle = videoWithWatch.title
          )

          updateBadge(
            isLiveUpcoming = videoWithWatch.isComingUp,
            isLiveNow = videoWithWatch.isLive
          )

          updateTimestamp(
            text = videoWithWatch.duration?.parseDuration()?.formatDuration(),
            isLiveNow = videoWithWatch.isComingUp,
            isLiveUpcoming = videoWithWatch.isLive
          )

          subtitleText?.text = videoWithWatch.secondaryLabel().orEmpty()
        }
        if(videoWithWatch == null) {
          loadImage(show.tileImage?.src?: show.coverImage?.src)
          updateTitle(
            title = show.formatHeroTitle(),
            shortTitle = show.title,
            baseTitle = show.title
          )
          updateBadge(
            isLiveUpcoming = show.badge?.label == "LIVE_COMING_UP",
            isLiveNow = show.badge?.label == "LIVE"
          )

          subtitleText?.text = show.synopsis.orEmpty()
          timestampText?.visibility = View.GONE
        }
      }
    }
  }

}
