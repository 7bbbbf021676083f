/*
 * Renders the hero row for one show in a RecyclerView from the ShowHero it is given. It fills the
 * cover image, brand logo, title, an info line with caption and certification badges, a category
 * and mood line, the synopsis, a phone-only unavailable notice, resume progress or expiry text,
 * and the play, share, list and trailer controls. View references are looked up again on every
 * bind, so the fields point at the views of whichever holder is being bound. While the item is
 * attached to a RecyclerView it is registered on the app event bus, and a PageVisibleEvent queues
 * a favourite animation on the main thread.
 */
package nz.co.obretor.ondemand.ui.viewadapters.movies

import events.PageVisibleEvent
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.movies.ActionClickListener
import app.ui.movies.BrandLogoCallback
import app.ui.movies.MovieClickListener
import app.util2.DelimitedJoiner
import nz.co.obretor.ondemand.util.loadImage
import com.github.chuross.recyclerviewadapters.ViewItem
import com.squareup.picasso.Picasso
import countdown.ui.FontSpan
import countdown.ui.RoundedBackgroundSpan
import text.StringUtils
import org.greenrobot.eventbus.Subscribe
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.play.model.mediaitems.CategoryItem
import nz.co.obretor.ondemand.play.model.embedded.SectionModule
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.play.model.page.layout.ShowLayout
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.RichTextModule
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.SectionModuleList
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowHero
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.widget.ExpandableTextView
import profileicon.FavouriteAnimationTask
import java.util.Locale
import com.welveza.core4.extensions.floor

class MovieHeroViewItem(
    context: Context,
    val showHero: ShowHero
) : ViewItem(context, R.layout.view_movie_hero) {

    /**
     * Assigned only by bindViews, so reading any of these before the first create or bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ivHero: ImageView
    lateinit var ivBrand: ImageView
    lateinit var ivMyList: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvInfo: TextView
    lateinit var tvCategories: TextView
    lateinit var tvWatchAmount: TextView
    lateinit var tvExpiring: TextView
    /**
     * Kept nullable and only used through safe calls, so a layout that lacks these ids leaves them
     * null instead of failing.
     */
    var tvUnavailable: TextView? = null
    var vwUnavailable: View? = null
    lateinit var tvSynopsis: ExpandableTextView
    lateinit var pbWatchAmount: ProgressBar
    lateinit var llShare: LinearLayout
    lateinit var llTrailer: LinearLayout
    lateinit var llList: LinearLayout
    lateinit var btnPlay: Button

    /**
     * Computed again on every read, and onBindViewHolder reads it many times. It is null when the
     * hero has no show.
     */
    val showVideo: ShowVideo?
        get() = showHero.show?.getWatchActionVideo()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh = super.onCreateViewHolder(parent, viewType)
        bindViews(vh.itemView)
        return vh
    }

    fun bindViews(view: View) {
        ivHero = view.findViewById(R.id.iv_movie_hero)
        ivBrand = view.findViewById(R.id.iv_bvod_logo)
        ivMyList = view.findViewById(R.id.iv_my_list)
        tvTitle = view.findViewById(R.id.tv_title)
        tvInfo = view.findViewById(R.id.tv_movie_info)
        tvCategories = view.findViewById(R.id.tv_movie_categories)
        tvWatchAmount = view.findViewById(R.id.tv_watched_amount)
        tvExpiring = view.findViewById(R.id.tv_expiring)
        tvUnavailable = view.findViewById(R.id.tv_unavailable)
        vwUnavailable = view.findViewById(R.id.vw_unavailable)
        tvSynopsis = view.findViewById(R.id.tv_synopsis)
        pbWatchAmount = view.findViewById(R.id.pb_watched_amount)
        llTrailer = view.findViewById(R.id.ll_trailer)
        llShare = view.findViewById(R.id.ll_share)
        llList = view.findViewById(R.id.ll_my_list)
        btnPlay = view.findViewById(R.id.btn_play)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // A holder can be bound without passing through this item's onCreateViewHolder, so the
        // lookups are repeated to retarget every field at this holder's views.
        bindViews(holder.itemView)

        // With no show the bind stops here, and the views keep whatever the layout or an earlier
        // bind left in them.
        val show = showHero.show ?: return
        val coverImageSrc = show.coverImage?.src
        // Phones crop the cover to 750x428 centred; others use a 750x750 square with the
        // focal point moved right to 0.625.
        val coverImageSuffix =
            if (OnDemandApp.instance.isPhone) "width=750&height=428&fit=crop&crop=focalpoint&fp-x=0.5&fp-y=0.5"
            else "width=750&height=750&fit=crop&crop=focalpoint&fp-x=0.625&fp-y=0.5"

        // The containment check stops the crop query from being appended twice. For example,
        // "img.jpg" becomes "img.jpg?" followed by the phone or non-phone suffix.
        loadImage(
            ivHero, coverImageSrc?.let { if (it.contains(coverImageSuffix)) it else "$it?$coverImageSuffix" }
        )

        val logo = show.getBrandedCategoryLogo() ?: show.logo

        // There are three outcomes: a non-blank source is loaded and shown, a blank source hides
        // the view, and a null logo or null source also hides it.
        logo?.src?.also { src ->
            if (!StringUtils.isNullOrBlank(src)) {
                ivBrand.visibility = View.VISIBLE
                Picasso.get().load(src)
                    .noPlaceholder()
                    .into(ivBrand, BrandLogoCallback(this))
            } else {
                ivBrand.visibility = View.GONE
            }
        } ?: run {
            ivBrand.visibility = View.GONE
        }

        tvTitle.text = show.title

        // The year and the formatted duration are joined with " • ", and listOfNotNull drops
        // either one when it is missing. With neither present, the base text is empty.
        listOfNotNull(show.releaseYear, showVideo?.durationInSeconds?.let { HoursMinutesFormat(it) })
            .joinToString(" • ")
            .let {
                val spannableStringBuilder = SpannableStringBuilder()
                spannableStringBuilder.append(it)
                if (showVideo?.hasCaptions == true) {
                    val ccString = SpannableString("CC")
                    // This is always 0, so both spans cover the two characters of "CC".
                    val ccIndex = ccString.indexOf("CC")
                    val roundedSpan = RoundedBackgroundSpan(
                        context,
                        R.color.Grey_99,
                        R.dimen.badge_radius_cc,
                        R.dimen.padding_small
                    )
                    ccString.setSpan(roundedSpan, ccIndex, ccIndex + 2, 0)

                    ccString.setSpan(
                        FontSpan(
                            context,
                            R.style.TextAppearance_Show_Body_Bold_CC_Larger
                        ), ccIndex, ccIndex + 2, 0
                    )
                    spannableStringBuilder.append(" • ")
                    spannableStringBuilder.append(ccString)
                }

                if (showVideo?.certification != null) {
                    // The spaces on each side give the rounded background some padding around the
                    // certification text.
                    val certificationText = SpannableString(" ${showVideo?.certification} ")
                    val roundedSpan = RoundedBackgroundSpan(
                        context,
                        R.color.Grey_47,
                        R.dimen.badge_radius_cc,
                        R.dimen.padding_small
                    )
                    certificationText.setSpan(
                        roundedSpan,
                        0,
                        certificationText.length,
                        0
                    )
                    certificationText.setSpan(
                        FontSpan(
                            context,
                            R.style.TextAppearance_Show_Body_Bold_Rating_Larger
                        ), 0, certificationText.length, 0
                    )

                    spannableStringBuilder.append(" • ")
                    spannableStringBuilder.append(certificationText)
                } else {
                    if (StringUtils.isNullOrBlank(it)) {
                        tvInfo.visibility = View.GONE
                    } else {
                        tvInfo.text = it
                    }
                }

                // The final text and visibility always come from the builder. For example, with no
                // year, duration, captions or certification the builder is blank and the line is
                // hidden.
                tvInfo.visibility = if (spannableStringBuilder.isBlank()) View.GONE else View.VISIBLE
                tvInfo.text = spannableStringBuilder
            }

        // Descriptive categories are preferred, each resolved through MediaDataService to its
        // title. Failed lookups yield "", which joinLimited drops as blank. Otherwise the plain
        // categories are kept only when they resolve to content-descriptor CategoryItems. On
        // phones the limit is 0, which means no limit. Elsewhere categories may use up to 100
        // characters and moods get the rest. For example, "Drama, Thriller" has length 15, so
        // moods get 85, and a full 100 leaves moods out entirely.
        this.tvCategories.text = (if (show.descriptiveCategories != null) {
            show.descriptiveCategories?.mapTo(ArrayList()) {
                ((MediaDataService.shared.getMediaItem(it) as? CategoryItem)?.title ?: "").trim()
            }
        } else {
            show.categories?.filter {
                val item: BaseMediaItem? = it.realize()
                (item as? CategoryItem)?.isContentDescriptor == true
            }?.mapTo(ArrayList()) { (it.label ?: "").trim() }
        }).let { joinLimited(if (OnDemandApp.instance.isPhone) 0 else 100, it) }.let { categories ->
            (if (!OnDemandApp.instance.isPhone && 100 - categories.length <= 0) ""
            else joinLimited(
                if (OnDemandApp.instance.isPhone) 0 else 100 - categories.length,
                show.moods?.mapTo(ArrayList()) { (it.label ?: "").trim() }
            )).let {
                // The two parts are joined with " • " only when both are non-empty. Otherwise
                // whichever part is non-empty is used alone.
                if (it.isNotEmpty()) {
                    if (categories.isNotEmpty()) {
                        "$categories • $it"
                    } else {
                        it
                    }
                } else {
                    categories
                }
            }
        }

        tvSynopsis.setFullText(show.synopsis)
        // Index 0 marks the synopsis tap and index 1 marks the play button, for
        // MovieClickListener.
        tvSynopsis.setOnClickListener(MovieClickListener(this, 0))

        if (OnDemandApp.instance.isPhone) {
            // This follows the hero's grandparent ShowLayout to its first SectionModuleList, loads
            // that list's default section, and takes the section's first RichTextModule. A null at
            // any step hides the notice. On other devices these views are left untouched.
            val sectionModuleList = (showHero.parent?.parent as? ShowLayout)?.mainSlot?.modules
                ?.filterIsInstance<SectionModuleList>()?.firstOrNull()
            (MediaDataService.shared.getMediaItem(sectionModuleList?.defaultSectionHref) as? SectionModule)?.layout?.mainSlot?.modules?.filterIsInstance<RichTextModule>()?.firstOrNull()
                ?.let {
                    // These two views are nullable and only touched on phones.
                    tvUnavailable?.text = it.plainText
                    tvUnavailable?.visibility = View.VISIBLE
                    vwUnavailable?.visibility = View.VISIBLE
                } ?: run {
                tvUnavailable?.visibility = View.GONE
                vwUnavailable?.visibility = View.GONE
            }
        }

        // A null, zero or negative percentage is treated as 0, which selects the expiry branch
        // below instead of the resume branch.
        val percentWatched = showVideo?.percentWatched?.takeIf { it > 0 } ?: 0
        // Everything starts hidden because the branches below only ever switch views on. Otherwise
        // a reused holder could keep showing a previous state.
        tvWatchAmount.visibility = View.GONE
        pbWatchAmount.visibility = View.GONE
        tvExpiring.visibility = View.GONE

        if (percentWatched > 0) {
            tvWatchAmount.visibility = View.VISIBLE
            pbWatchAmount.visibility = View.VISIBLE

            // For 40% watched of 3600 seconds, (100 - 40) / 100 * 3600 = 2160 seconds remain,
            // floored. A missing duration gives 0.
            val remainingDuration = ((100.0f - percentWatched) / 100.0f * (showVideo?.durationInSeconds ?: 0)).floor()
            tvWatchAmount.text = MovieHeroResumeFormat(remainingDuration)
            pbWatchAmount.progress = percentWatched
        } else if (showVideo?.hoursLeftToWatch() != null && (showVideo?.hoursLeftToWatch() ?: 0) < 744) {
            val expiringHours = showVideo?.hoursLeftToWatch() ?: 0
            val expiringText =
                if (expiringHours > 24) context.resources.getQuantityString(
                    R.plurals.days_left_to_view,
                    expiringHours / 24,
                    expiringHours / 24
                ) else context.resources.getQuantityString(
                    R.plurals.hours_left_to_watch,
                    expiringHours,
                    expiringHours
                )

            tvExpiring.visibility = View.VISIBLE
            tvExpiring.text = expiringText
        }

        // The result is called as a function that turns the play label into the button text.
        val showPlayButtonAddIcon = MovieHeroPlayIcon(this)

        show.watchAction?.apply {
            // Locale.ROOT keeps the uppercasing independent of the device language.
            btnPlay.text = showPlayButtonAddIcon(actionLabel.uppercase(Locale.ROOT))
        } ?: run {
            btnPlay.visibility = View.GONE
        }

        btnPlay.setOnClickListener(MovieClickListener(this, 1))

        // The indices 0, 1 and 2 tell ActionClickListener which action fired: share, list or
        // trailer.
        llShare.setOnClickListener(ActionClickListener(MovieHeroShareClick(this), 0))
        llList.setOnClickListener(ActionClickListener(MovieHeroListClick(this), 1))
        // This reflects the favourite state at bind time. A later change needs a rebind or the
        // animation task to update the icon.
        ivMyList.setImageResource(
            if (showHero.show?.isFavourite == true) R.drawable.ic_tick_blue_rounded
            else R.drawable.ic_plus_white_rounded
        )

        // With no trailer action the trailer button is hidden. On non-phones the list button's
        // horizontal chain is switched to packed, so the remaining buttons sit together. This cast
        // needs llList's parent to be a ConstraintLayout. Assigning the params back makes the
        // change take effect.
        show.trailersAction?.let {
            llTrailer.setOnClickListener(ActionClickListener(MovieHeroTrailerClick(show), 2))
        } ?: run {
            llTrailer.visibility = View.GONE
            if (!OnDemandApp.instance.isPhone) {
                (llList.layoutParams as ConstraintLayout.LayoutParams).let { params ->
                    params.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                    llList.layoutParams = params
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Registration is paired with the unregister on detach. Greenrobot EventBus throws if the
        // same subscriber is registered twice without unregistering in between.
        OnDemandApp.instance.eventBus().register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        OnDemandApp.instance.eventBus().unregister(this)
    }

    @Subscribe
    @Suppress("UNUSED_PARAMETER")
    fun onEvent(event: PageVisibleEvent) {
        // The event is used only as a trigger. Nothing runs until a show exists and bindViews has
        // set ivMyList at least once.
        val show = showHero.show ?: return
        if (!this::ivMyList.isInitialized) return
        // The post moves the animation onto the main thread, because a plain @Subscribe runs on
        // whichever thread posted the event.
        Handler(Looper.getMainLooper()).post(FavouriteAnimationTask(this, show, 2))
    }

    companion object {
        // Joins the non-blank items with ", ", skipping any item that would take the text past
        // the limit (the separators are not counted); a limit of 0 means no limit.
        @JvmStatic
        fun joinLimited(limit: Int, items: ArrayList<String>?): String {
            // For limit 10 and items "Drama", "", "Thriller", "War": the blank item is dropped,
            // "Drama" fits (0 + 5), "Thriller" is skipped (5 + 8 = 13), and "War" fits (5 + 3 =
            // 8). The result is "Drama, War". A null list returns "".
            var joined = ""
            items?.filter { !StringUtils.isNullOrBlank(it) }
                ?.forEach {
                    if (limit == 0 || joined.length + it.length <= limit) {
                        joined = DelimitedJoiner.joinWithSeparator(", ", joined, it)
                    }
                }
            return joined.trim()
        }
    }
}
