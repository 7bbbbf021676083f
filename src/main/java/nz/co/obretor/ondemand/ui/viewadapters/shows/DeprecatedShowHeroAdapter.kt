/*
 * Binds a show's hero module into one RecyclerView row: the cover image, brand logo, title, info
 * and mood lines, availability, synopsis, an optional tablet-only notice, and the share, My List
 * and trailer buttons. Both onCreateViewHolder and onBindViewHolder call bindViews, so the view
 * fields always point at the holder bound most recently. While the row is attached to a
 * RecyclerView, the item is registered on the app event bus. A PageVisibleEvent then refreshes the
 * My List icon on the main thread, and joinLabels builds the comma-separated label lines.
 */
package nz.co.obretor.ondemand.ui.viewadapters.shows

import events.PageVisibleEvent
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.github.chuross.recyclerviewadapters.ViewItem
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import app.util2.DelimitedJoiner
import nz.co.obretor.ondemand.util.loadImage
import text.StringUtils
import org.greenrobot.eventbus.Subscribe
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.mediaitems.CategoryItem
import nz.co.obretor.ondemand.play.model.embedded.SectionModule
import nz.co.obretor.ondemand.play.model.page.layout.ShowLayout
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.RichTextModule
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.SectionModuleList
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowHero
import nz.co.obretor.ondemand.common.service.AccountService
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.widget.ExpandableTextView
import nz.co.obretor.ondemand.ui.AppNavigator
import java.util.Locale

class DeprecatedShowHeroAdapter(context: Context, val showHero: ShowHero) :
    ViewItem(context, R.layout.deprecated_vide_show_hero) {

    /**
     * Assigned only in bindViews, so reading one before the first bind throws; onEvent checks
     * ivList with isInitialized for this reason.
     */
    private lateinit var heroImage: ImageView
    private lateinit var brandImage: ImageView
    private lateinit var titleText: TextView
    private lateinit var infoText: TextView
    private lateinit var categoriesText: TextView
    private lateinit var availabilityText: TextView
    private lateinit var synopsisText: ExpandableTextView
    /**
     * Nullable, and only ever used through safe calls, so a layout without these views still
     * binds.
     */
    private var unavailableText: TextView? = null
    private var unavailableView: View? = null
    private lateinit var myListLayout: LinearLayout
    lateinit var ivList: ImageView
    private lateinit var shareLayout: LinearLayout
    private lateinit var trailerLayout: LinearLayout

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Paired with the unregister in onDetachedFromRecyclerView, so the bus stops delivering
        // events once the item leaves the list.
        OnDemandApp.instance.eventBus().register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        OnDemandApp.instance.eventBus().unregister(this)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        bindViews(holder.itemView)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Looks the views up again because the holder being bound can differ from the one this
        // item last created.
        bindViews(holder.itemView)
        // With no show, nothing below runs and the views keep whatever they showed before.
        val show = showHero.show ?: return
        // Tablets crop the cover to a landscape frame, phones to a square one
        val heroImageUrl = show.coverImage?.src?.let { src ->
            val imageParams = when (OnDemandApp.instance.isTablet) {
                true -> "width=750&height=428&fit=crop&crop=focalpoint&fp-x=0.5&fp-y=0.5"
                false -> "width=750&height=750&fit=crop&crop=focalpoint&fp-x=0.625&fp-y=0.5"
            }
            // The crop parameters are appended only when the src does not already contain that
            // exact string, so binding the same show again does not add them twice.
            if (src.contains(imageParams)) src else "$src?$imageParams"
        }
        loadImage(heroImage, heroImageUrl)
        // A branded category logo takes precedence over the show's own logo; a missing or blank
        // src hides the logo view.
        val brandImageUrl = show.getBrandedCategoryLogo() ?: show.logo
        if (brandImageUrl?.src != null && !StringUtils.isBlank(brandImageUrl.src)) {
            brandImage.visibility = View.VISIBLE
            Picasso.get().load(brandImageUrl.src)
                .noPlaceholder()
                .into(brandImage, object : Callback {
                    override fun onSuccess() {}

                    // A failed load hides the logo instead of leaving an empty image.
                    override fun onError(e: Exception) {
                        brandImage.visibility = View.GONE
                    }
                })
        } else {
            brandImage.visibility = View.GONE
        }
        titleText.text = show.title
        // Info labels are the titles of descriptiveCategories after resolving them through
        // MediaDataService; an entry that is not a CategoryItem becomes "" and joinLabels drops
        // it. The categories list, filtered to content descriptors, is used only when
        // descriptiveCategories is null; an empty list does not trigger this fallback.
        val infoTexts: ArrayList<String>? = show.descriptiveCategories?.map { link ->
            ((MediaDataService.shared.getMediaItem(link) as? CategoryItem)?.title ?: "").trim()
        }?.let {
            ArrayList(it)
        } ?: show.categories
            ?.filter { link -> (link.realize() as? CategoryItem)?.isContentDescriptor == true }
            ?.map { contentDescriptor -> (contentDescriptor.label ?: "").trim() }?.let {
                ArrayList(it)
            }

        // Tablets pass 0 (no limit), and phones cap the joined text at 100 characters.
        var infoLabel = joinLabels(
            maxLength = when (OnDemandApp.instance.isTablet) {
                true -> 0
                false -> 100
            },
            infoTexts
        )

        // The season count is added after the length cap, so it is always shown: 1 gives " • 1
        // SEASON" and 3 gives " • 3 SEASONS".
        if (show.seasonsAvailable != null && show.seasonsAvailable!! > 0) {
            var label = when (show.seasonsAvailable) {
                1 -> "SEASON"
                else -> "SEASONS"
            }
            infoLabel += " • ${show.seasonsAvailable} $label"
        }
        // Locale.ROOT keeps the uppercasing the same whatever the device language is.
        infoText.text = infoLabel.uppercase(Locale.ROOT)
        // Mood labels are joined without a limit, and the line is hidden when no non-blank label
        // remains.
        val categoryTexts: ArrayList<String>? =
            show.moods?.map { mood -> (mood.label ?: "").trim() }
                ?.let {
                    ArrayList(it)
                }
        val categoryLabel = joinLabels(
            maxLength = 0,
            categoryTexts
        )
        if (categoryLabel.isNotEmpty()) {
            categoriesText.visibility = View.VISIBLE
            categoriesText.text = categoryLabel
        } else {
            categoriesText.visibility = View.GONE
        }
        // Only a null availability hides the line; an empty string still leaves it visible.
        if (show.availability != null) {
            availabilityText.visibility = View.VISIBLE
            availabilityText.text = show.availability
        } else {
            availabilityText.visibility = View.GONE
        }
        synopsisText.setFullText(show.synopsis)
        synopsisText.setOnClickListener { synopsisText.toggle() }
        val hasTabletAvailability = OnDemandApp.instance.isTablet
        // On tablets, takes the first SectionModuleList in the main slot of the ShowLayout two
        // parents up and resolves its default section href. The first RichTextModule in that
        // section supplies the notice text, and without one the notice is hidden. Phones never
        // change these views here.
        if (hasTabletAvailability) {
            val mainLayout = (showHero.parent?.parent as? ShowLayout)
            val tabletSwitch =
                (mainLayout?.mainSlot?.modules?.filterIsInstance<SectionModuleList>())?.firstOrNull()
            val sectionModule = MediaDataService.shared
                .getMediaItem(tabletSwitch?.defaultSectionHref) as? SectionModule
            val textModule =
                sectionModule?.layout?.mainSlot?.modules?.filterIsInstance<RichTextModule>()?.firstOrNull()
            if (textModule != null) {
                unavailableText?.text = textModule.plainText
                unavailableText?.visibility = View.VISIBLE
                unavailableView?.visibility = View.VISIBLE
            } else {
                unavailableText?.visibility = View.GONE
                unavailableView?.visibility = View.GONE
            }
        }
        // Does nothing unless the context is an Activity and the show has a shareAction; both are
        // read at click time.
        val shareClick: (View) -> Unit = {
            (context as? Activity)?.let { activity ->
                showHero.show?.shareAction?.let { action ->
                    AppNavigator.shareVideo(activity, action)
                }
            }
        }
        shareLayout.setOnClickListener(shareClick)
        // Reads isFavourite at click time and sends the opposite value, so each tap flips the
        // current state.
        val listClick: (View) -> Unit = {
            context.let { context ->
                showHero.show?.let { show ->
                    val state = !(showHero.show?.isFavourite ?: false)
                    AccountService.instance().setFavourite(state, show, context as Activity)
                }
            }
        }
        myListLayout.setOnClickListener(listClick)
        // Shows the state as of binding; onEvent updates it when a page becomes visible again.
        val isFavourite = showHero.show?.isFavourite ?: false
        ivList.setImageResource(
            when (isFavourite) {
                true -> R.drawable.ic_tick_blue_rounded
                false -> R.drawable.ic_plus_white_rounded
            }
        )
        // When there is no trailersAction, the trailer button is hidden. On phones, the chain that
        // holds My List is also switched to packed, so the remaining buttons group together.
        if (show.trailersAction != null) {
            val trailerClick: (View) -> Unit = { v ->
                AppNavigator.playShowTrailers((v.context as? Activity), show)
            }
            trailerLayout.setOnClickListener(trailerClick)
        } else {
            trailerLayout.visibility = View.GONE
            if (!OnDemandApp.instance.isTablet) {
                val params = myListLayout.layoutParams as ConstraintLayout.LayoutParams
                params.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                myListLayout.layoutParams = params
            }
        }
    }

    /**
     * Delivered on the thread that posted the event, so the icon update is posted to the main
     * looper. The isInitialized check covers an event that arrives before any bind.
     */
    @Subscribe
    fun onEvent(event: PageVisibleEvent) {
        val show = showHero.show ?: return
        Handler(Looper.getMainLooper()).post {
            if (!this::ivList.isInitialized) return@post
            ivList.setImageResource(
                if (show.isFavourite) R.drawable.ic_tick_blue_rounded else R.drawable.ic_plus_white_rounded
            )
        }
    }

    /**
     * The same IDs must exist in R.layout.deprecated_vide_show_hero. Every lookup except the two
     * unavailable views is a lateinit field.
     */
    private fun bindViews(view: View) {
        myListLayout = view.findViewById(R.id.ll_my_list)
        shareLayout = view.findViewById(R.id.ll_share)
        trailerLayout = view.findViewById(R.id.ll_trailer)
        heroImage = view.findViewById(R.id.iv_movie_hero)
        brandImage = view.findViewById(R.id.iv_bvod_logo)
        ivList = view.findViewById(R.id.iv_my_list)
        titleText = view.findViewById<TextView>(R.id.tv_title)
        infoText = view.findViewById(R.id.tv_movie_info)
        categoriesText = view.findViewById(R.id.tv_movie_categories)
        availabilityText = view.findViewById(R.id.tv_availability)
        unavailableText = view.findViewById(R.id.tv_unavailable)
        unavailableView = view.findViewById(R.id.vw_unavailable)
        synopsisText = view.findViewById(R.id.tv_synopsis)
    }

    companion object {

        // Joins the non-blank labels with ", "; a maxLength of 0 means no limit
        private fun joinLabels(maxLength: Int, list: ArrayList<String>?): String {
            var result = ""
            list?.filter { !StringUtils.isBlank(it) }?.forEach { label ->
                if (maxLength == 0 || result.length + label.length <= maxLength) {
                    result = DelimitedJoiner.joinWithSeparator(
                        separator = ", ",
                        items = *arrayOf(result, label)
                    )
                }
            }
            // Trimming removes any whitespace left where the empty starting result was joined to
            // the first label.
            return result.trim()
        }
    }
}
