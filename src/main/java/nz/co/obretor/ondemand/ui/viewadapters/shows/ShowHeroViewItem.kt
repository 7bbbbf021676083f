/*
 * Renders the header of a show page as one RecyclerView item: cover image, brand logo, title, info
 * line, moods, availability, synopsis, and Share, My List and Trailer buttons. On phones it also
 * shows an unavailable notice. onCreateViewHolder and onBindViewHolder both look up the view
 * fields, and onBindViewHolder then fills them from showHero.show. The item registers on the app
 * event bus while attached to a RecyclerView, so a PageVisibleEvent can refresh the My List icon
 * from the show's current favourite flag.
 */
package nz.co.obretor.ondemand.ui.viewadapters.shows

import events.PageVisibleEvent

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import callbacks.BrandLogoCallback
import app.util2.DelimitedJoiner
import nz.co.obretor.ondemand.util.loadImage

import com.github.chuross.recyclerviewadapters.ViewItem
import com.squareup.picasso.Picasso

import text.StringUtils

import org.greenrobot.eventbus.Subscribe

import app.model.FavouriteFlag
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.service.PreferencesServiceBroker
import nz.co.obretor.ondemand.play.model.mediaitems.CategoryItem
import nz.co.obretor.ondemand.play.model.embedded.SectionModule
import nz.co.obretor.ondemand.play.model.page.layout.ShowLayout
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.RichTextModule
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.SectionModuleList
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowHero
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.widget.ExpandableTextView

import java.util.Locale

/**
 * showHero is the model behind every bind and every click handler, and the handlers read it when
 * clicked rather than when bound.
 */
class ShowHeroViewItem(context: Context, val showHero: ShowHero) : ViewItem(context, R.layout.view_show_hero) {
    private lateinit var ivHero: ImageView
    lateinit var ivBrand: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvInfo: TextView
    private lateinit var tvCategories: TextView
    private lateinit var tvAvailability: TextView
    private lateinit var tvSynopsis: ExpandableTextView

    private lateinit var llList: LinearLayout
    private lateinit var llShare: LinearLayout
    private lateinit var llTrailer: LinearLayout

    lateinit var ivList: ImageView

    /**
     * These two stay nullable because they are only shown or hidden on phones.
     */
    private var unavailableText: TextView? = null
    private var unavailableView: View? = null

    /**
     * This runs again on every bind, so the lateinit fields always point at the holder currently
     * being bound and never at a recycled one.
     */
    private fun bindViews(v: View) {
        llList = v.findViewById(R.id.ll_my_list)
        llShare = v.findViewById(R.id.ll_share)
        llTrailer = v.findViewById(R.id.ll_trailer)

        ivHero = v.findViewById(R.id.iv_movie_hero)
        ivBrand = v.findViewById(R.id.iv_bvod_logo)
        ivList = v.findViewById(R.id.iv_my_list)
        tvTitle = v.findViewById(R.id.tv_title)
        tvInfo = v.findViewById(R.id.tv_movie_info)
        tvCategories = v.findViewById(R.id.tv_movie_categories)
        tvAvailability = v.findViewById(R.id.tv_availability)
        unavailableText = v.findViewById(R.id.tv_unavailable)
        unavailableView = v.findViewById(R.id.vw_unavailable)
        tvSynopsis = v.findViewById(R.id.tv_synopsis)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // Registration is tied to attach and detach, so PageVisibleEvent only reaches this item
        // while its RecyclerView holds it.
        OnDemandApp.instance.eventBus.register(this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        bindViews(holder.itemView)

        val item = showHero
        // With no show, binding stops here and the views keep whatever they showed before.
        val itemShow = item.show ?: return

        var src = itemShow.coverImage?.src
        if (itemShow.coverImage != null && src != null) {
            // Phones use a 750x428 crop centred on the image, and other devices use a square
            // 750x750 crop with the focal point shifted right to 0.625.
            val size = if (OnDemandApp.instance.isPhone) {
                "width=750&height=428&fit=crop&crop=focalpoint&fp-x=0.5&fp-y=0.5"
            } else {
                "width=750&height=750&fit=crop&crop=focalpoint&fp-x=0.625&fp-y=0.5"
            }
            // The query is appended only if it is not already there, so "a.jpg" on a phone becomes
            // "a.jpg?width=750&height=428&...", and binding it again leaves it unchanged.
            src = if (src.contains(size)) src else "$src?$size"
        }

        loadImage(ivHero, src)

        // A branded category logo takes priority over the show's own logo.
        val logo = itemShow.getBrandedCategoryLogo() ?: itemShow.logo
        val brandSrc = logo?.src
        if (brandSrc == null || StringUtils.isEmpty(brandSrc)) {
            ivBrand.visibility = View.GONE
        } else {
            ivBrand.visibility = View.VISIBLE
            Picasso.get().load(logo?.src).noPlaceholder().into(ivBrand, BrandLogoCallback(this))
        }

        tvTitle.text = itemShow.title

        // Descriptive category hrefs are resolved through MediaDataService to their titles.
        // Otherwise only categories whose realized item is a content descriptor are used, and both
        // paths may give null, which joinLimited treats as empty.
        val descriptiveCategories = if (itemShow.descriptiveCategories != null) {
            itemShow.descriptiveCategories?.map {
                val category = MediaDataService.shared.getMediaItem(it) as? CategoryItem
                (category?.title ?: "").trim()
            }
        } else {
            itemShow.categories?.filter { (it.realize() as? CategoryItem)?.isContentDescriptor == true }?.map {
                (it.label ?: "").trim()
            }
        }

        // 0 means no limit on phones, while other devices cap the joined categories at 100
        // characters.
        val maxCategoryLength = if (OnDemandApp.instance.isPhone) 0 else 100
        var infoLine = descriptiveCategories.joinLimited(maxCategoryLength)
        // A count of 1 adds " • 1 SEASON" and 2 adds " • 2 SEASONS". Null or 0 adds nothing.
        if (itemShow.seasonsAvailable != null && itemShow.seasonsAvailable!! > 0) {
            val seasonLabel = if (itemShow.seasonsAvailable == 1) "SEASON" else "SEASONS"
            infoLine += " • ${itemShow.seasonsAvailable} $seasonLabel"
        }

        // Locale.ROOT keeps the uppercasing the same whatever the device language is.
        tvInfo.text = infoLine.uppercase(Locale.ROOT)

        // Moods use the default limit 0, so every non-empty mood is joined.
        val moods = itemShow.moods?.map { (it.label ?: "").trim() }?.joinLimited()
        //only set text if we have categories, otherwise don't show anything
        if (moods != null && moods.isNotEmpty()) {
            tvCategories.visibility = View.VISIBLE
            tvCategories.text = moods
        } else {
            tvCategories.visibility = View.GONE
        }

        if (itemShow.availability != null) {
            tvAvailability.visibility = View.VISIBLE
            tvAvailability.text = itemShow.availability
        } else {
            tvAvailability.visibility = View.GONE
        }

        tvSynopsis.setFullText(itemShow.synopsis)
        tvSynopsis.setOnClickListener {
            //Allow text expand / collapse
        }

        // On phones the notice text is the first RichTextModule in the default section of the
        // first SectionModuleList of the enclosing ShowLayout. On other devices these views are
        // left untouched.
        if (OnDemandApp.instance.isPhone) {
            val show = (item.parent?.parent as? ShowLayout)
            val sectionList = show?.mainSlot?.modules?.firstOrNull { it is SectionModuleList } as? SectionModuleList
            val section: SectionModule? = MediaDataService.shared.getMediaItem(sectionList?.defaultSectionHref) as? SectionModule
            val unavailableText = section?.layout?.mainSlot?.modules?.firstOrNull { it is RichTextModule } as? RichTextModule

            //Set unavailable view
            if (unavailableText != null) {
                // The local val shadows the field, so this. is needed to reach the TextView.
                this.unavailableText?.text = unavailableText.plainText
                this.unavailableText?.visibility = View.VISIBLE
                unavailableView?.visibility = View.VISIBLE
            } else {
                this.unavailableText?.visibility = View.GONE
                unavailableView?.visibility = View.GONE
            }
        }

        // Only the show title is shared, as plain text, through a system chooser that has no
        // title.
        val shareClick: (View) -> Unit = { view ->
            val shareIntent = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, showHero.show?.title)
            view.context.startActivity(Intent.createChooser(shareIntent, null))
        }
        llShare.setOnClickListener(shareClick)

        val listClick: (View) -> Unit = {
            showHero.show?.let { show ->
                //Favourite / Unfavourite the show
                show.isFavourite = !show.isFavourite
                // The flag and the icon change at once, before the request is sent. The request's
                // outcome is not observed here.
                ivList.setImageResource(if (show.isFavourite) R.drawable.ic_tick_blue_rounded else R.drawable.ic_plus_white_rounded)
                // The account's My List keeps the change
                show.preferencesHref?.let { href ->
                    PreferencesServiceBroker.instance.apiService.postFavourite(href, FavouriteFlag(show.isFavourite)).subscribe({ }, { })
                }
            }
        }
        llList.setOnClickListener(listClick)

        // The icon starts from the show's current flag, so a rebind shows any earlier toggle.
        val isFavorite: Boolean = item.show?.isFavourite == true

        if (isFavorite) {
            ivList.setImageResource(R.drawable.ic_tick_blue_rounded)
        } else {
            ivList.setImageResource(R.drawable.ic_plus_white_rounded)
        }

        if (itemShow.trailersAction != null) {
            val trailerClick: (View) -> Unit = {
                OnDemandApp.instance.eventBus.post(itemShow.trailersAction)
            }
            llTrailer.setOnClickListener(trailerClick)
        } else {
            llTrailer.visibility = View.GONE
            // With the trailer button gone on non-phone layouts, the My List button's horizontal
            // chain becomes packed so the remaining buttons group together.
            if (!OnDemandApp.instance.isPhone) {
                val params = llList.layoutParams as ConstraintLayout.LayoutParams

                //apply the new constraints
                params.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                // Assigning the params back makes the changed chain style take effect.
                llList.layoutParams = params;
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)

        bindViews(viewHolder.itemView)

        return viewHolder
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        OnDemandApp.instance.eventBus.unregister(this)
    }

    @Subscribe
    fun onEvent(event: PageVisibleEvent) {
        // Reading the flag again covers changes made while the page was hidden.
        val show = showHero.show ?: return

        // Refresh the favourite icon on the main thread
        Handler(Looper.getMainLooper()).post {
            // ivList exists only after bindViews has run, and reading it earlier would throw
            // UninitializedPropertyAccessException.
            if (!this::ivList.isInitialized) return@post
            ivList.setImageResource(if (show.isFavourite) R.drawable.ic_tick_blue_rounded else R.drawable.ic_plus_white_rounded)
        }
    }

    companion object {
        // Joins the non-empty entries with ", ", skipping entries that would exceed the length limit (0 means no limit)
        private fun List<String>?.joinLimited(length: Int = 0): String {
            var result = ""

            // A null list skips the loop and returns "". An entry too long for the limit is
            // skipped, but later shorter entries can still be added.
            this?.filterNot { StringUtils.isEmpty(it) }?.forEach {
                // The separator is not counted here: with 96 characters joined and a limit of 100,
                // a 4-character entry still passes because 96 + 4 <= 100.
                if (length == 0 || result.length + it.length <= length) {
                    result = DelimitedJoiner.joinWithSeparator(", ", result, it)
                }
            }

            return result.trim()
        }
    }
}
