/*
 * Builds the hero header for one show in a RecyclerView list: title, logo, availability,
 * background, expandable synopsis, a category and mood caption, share, favourite and watch
 * buttons, and a sponsor image. Almost all binding and listener wiring happens once in
 * onCreateViewHolder from showHero.show, while onBindViewHolder only looks the four button views
 * up again into fields. Those fields are shared state, so updateFavouriteIcon and the favourite
 * click handler act on whichever views were looked up last. The adapter passes itself to the app
 * event bus on attach and detach, and onEvent redraws the favourite icon after a
 * FavouritesUpdatedEvent.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.showhero

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import c6.k_2
import com.welveza.core4.extensions.isNotNullOrBlank
import com.github.chuross.recyclerviewadapters.ViewItem
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import config.FeatureFlags
import events.FavouritesUpdatedEvent
import favourites.FavouriteRequest
import favourites.FavouritesRepository
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.embedded.CategoryItem
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.ShowHero
import nz.co.obretor.ondemand.common.service.MediaDataService
import nz.co.obretor.ondemand.extensions.setCollapsed
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.widget.ExpandableTextView
import util.SponsorCallback
import util.TextUtil
import util.loadImage
import util.sponsorImageUrl

class ShowHeroAdapter(context: Context, private val showHero: ShowHero) : ViewItem(context, R.layout.view_show_hero) {

    companion object {
        /**
         * Drops blank items, then appends each remaining item only if the current string length
         * plus the item length fits within limit; a limit of 0 means no cap. The separator is not
         * counted. Example with limit 10 and ["Drama", "Comedy", "Kids"]: Drama fits (0+5), Comedy
         * is skipped (5+6=11), Kids still fits (5+4=9). A null list gives an empty string.
         */
        fun joinWithLimit(limit: Int, items: ArrayList<String>?): String {
            var str = ""
            items?.filter { it.isNotBlank() }?.forEach { x ->
                if (limit == 0 || str.length + x.length <= limit) {
                    str = TextUtil.join(", ", str, x)
                }
            }
            return str.trim()
        }

        /**
         * Packs the path, a "showTrailer" cta and a true key.openfs flag into a Bundle, then posts
         * a NavigateEvent for the live or the normal video screen.
         */
        fun navigateToPlayer(path: String, isLive: Boolean) {

            val bundle = Bundle()
            bundle.putString("key.path", path)
            bundle.putString("key.cta", "showTrailer")
            bundle.putBoolean("key.openfs", true)

            OnDemandApp
                .postEvent(NavigateEvent.create(if (isLive) NavigateEvent.Screen.LIVE_VIDEO else NavigateEvent.Screen.VIDEO).apply {
                    arguments = bundle
                })
        }
    }

    /**
     * Filled by bindViews. They stay null if the layout lacks the id or if no view has been looked
     * up yet.
     */
    private var trailerButton: TextView? = null
    private var favouriteButton: TextView? = null
    private var favouriteIcon: AppCompatImageView? = null
    private var shareButton: TextView? = null

    private fun bindViews(holder: RecyclerView.ViewHolder) {
        trailerButton = holder.itemView.findViewById(R.id.show_hero_trailer_button)
        favouriteButton = holder.itemView.findViewById(R.id.show_hero_favourite)
        favouriteIcon = holder.itemView.findViewById(R.id.show_hero_favourite_icon)
        shareButton = holder.itemView.findViewById(R.id.show_hero_share)
    }

    /**
     * The feature flag picks which pair of drawables to use, and isFavourite picks the added or
     * not-added one from that pair.
     */
    private fun updateFavouriteIcon(isFavourite: Boolean) {
        val iconResAdd: Int
        val iconResNew: Int
        if (FeatureFlags.Holder.instance.settings.isNewFavouritesEnabled()) {
            iconResAdd = R.drawable.ic_tick_blue_rounded
            iconResNew = R.drawable.ic_plus_white_rounded
        } else {
            iconResAdd = R.drawable.ic_favourites_new_added
            iconResNew = R.drawable.ic_favourites_new
        }

        favouriteIcon?.setImageResource(if (isFavourite) iconResAdd else iconResNew)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        OnDemandApp.instance.eventBus().i(this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        bindViews(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)

        // With no show, the plain inflated holder is returned unbound, and bindViews is not called
        // here.
        val show = showHero.show ?: return holder

        bindViews(holder)

        if (FeatureFlags.Holder.instance.settings.isNewFavouritesEnabled()) {
            favouriteButton?.text = "My List"
        }

        val titleView = holder.itemView.findViewById<TextView?>(R.id.show_hero_title)
        titleView?.text = show.title

        val logoImageView = holder.itemView.findViewById<AppCompatImageView?>(R.id.show_hero_logo)

        // Falls back to fallbackLogo when logo is null. The view is hidden when neither has a
        // usable URL.
        val logo = show.logo ?: show.fallbackLogo
        if (logo?.url.isNullOrBlank()) {
            logoImageView?.visibility = View.GONE
        } else {
            logoImageView?.visibility = View.VISIBLE

            var logoUrl = logo?.url

            if (logoUrl.isNotNullOrBlank()) {
                Picasso
                        .get()
                        .load(logoUrl)
                        .noPlaceholder()
                        .into(logoImageView, HideOnErrorCallback(logoImageView))
            } else {
                logoImageView?.visibility = View.GONE
            }
        }

        val availabilityView = holder.itemView.findViewById<TextView>(R.id.show_hero_availability)
        availabilityView?.text = show.availability
        availabilityView.visibility = if (show.availability.isNullOrBlank()) View.GONE else View.VISIBLE

        holder.itemView.findViewById<ImageView?>(R.id.show_hero_background)?.loadImage(show.background?.url)

        val synopsisView =
                holder.itemView.findViewById<ExpandableTextView?>(R.id.show_hero_synopsis)

        synopsisView?.setCollapsed(true)
        synopsisView?.setFullText(show.synopsis)

        // Tapping either the synopsis or the title expands or collapses the synopsis.
        synopsisView?.setOnClickListener {
            synopsisView?.toggle()
        }

        titleView?.setOnClickListener {
            synopsisView?.toggle()
        }

        // Prefers categoryIds resolved through MediaDataService to CategoryItem titles. Ids that
        // do not resolve become empty strings, which joinWithLimit then drops. When categoryIds is
        // null, it uses the labels of content links whose item is a flagged CategoryItem. When
        // both are null, the caption is empty.
        val categoryIDs = show.categoryIds
        val categories =
                categoryIDs?.let { ids ->
                    ArrayList<String>().apply {
                        ids.toList().forEach { id ->
                            add(
                                    ((MediaDataService.get().item(id) as? CategoryItem)?.title
                                            ?: "").trim()
                            )
                        }
                    }
                }
                        ?: show.contentLinks?.filter {
                            (it.item as? CategoryItem)?.flag == true
                        }
                                ?.let { contentLinks ->
                                    ArrayList<String>().apply {
                                        contentLinks.forEach { link ->
                                            add((link.label ?: "").trim())
                                        }
                                    }
                                }

        // Unlimited users get uncapped captions. Everyone else shares a 100-character budget
        // between categories and moods.
        val limit = if (OnDemandApp.instance.isUnlimited) 0 else 100
        var categoryCaption = joinWithLimit(limit, categories)

        // Moods get whatever budget the category caption leaves. For example, a 70-character
        // category caption leaves 30. The guard matters because a leftover of exactly 0 passed to
        // joinWithLimit would mean no cap at all.
        var moodCaption =
                if (!OnDemandApp.instance.isUnlimited && limit - categoryCaption.length <= 0) ""
                else joinWithLimit(
                        if (OnDemandApp.instance.isUnlimited) 0 else limit - categoryCaption.length,
                        show.moods?.map { mood -> (mood.name ?: "").trim() }?.let { ArrayList(it) })

        // Categories and moods are joined with a bullet. When there are no categories, the moods
        // stand alone.
        if (moodCaption.isNotEmpty()) {
            categoryCaption =
                    if (categoryCaption.isNotEmpty()) "$categoryCaption \u2022 $moodCaption"
                    else moodCaption
        }

        val categoryTextView =
                holder.itemView.findViewById<TextView?>(R.id.show_hero_category)?.apply {
                    this.visibility = if (categoryCaption.isBlank()) View.GONE else View.VISIBLE
                    text = categoryCaption
                }

        // Shares a plain-text link built from the play scheme host and the show id through the
        // system chooser.
        val handleShare = {
            val shareContext = holder.itemView.context
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, shareContext.getString(R.string.app_share_link))
                putExtra(
                        Intent.EXTRA_TEXT,
                        "${DeepLinkRecognizer.PlaySchemeHost}/show/${show.id}")
            }

            shareContext.startActivity(Intent.createChooser(shareIntent, shareContext.getString(R.string.share)))
        }

        shareButton?.setOnClickListener {
            handleShare()
        }

        // The button is shown unless the consumer profile explicitly disallows sharing. A missing
        // profile or a missing flag both show it.
        shareButton?.visibility =
                if (OnDemandApp.instance.profileStore().consumerProfile?.isSharingAllowed
                                ?: true
                ) View.VISIBLE
                else View.GONE

        // Pulses the icon by scaling it 1 to 0 to 1 on both axes, then sends a request for the
        // opposite of the current isFavourite. The lambda passed to l flips show.isFavourite. This
        // handler never redraws the icon itself; the redraw happens in onEvent.
        val onFavouriteClick: (View) -> Unit = { _ ->

            favouriteIcon?.also {
                AnimatorSet().apply {
                    playTogether(
                            ObjectAnimator.ofFloat(favouriteIcon!!, "scaleX", 1.0f, 0.0f, 1.0f),
                            ObjectAnimator.ofFloat(favouriteIcon!!, "scaleY", 1.0f, 0.0f, 1.0f))
                }.start()
            }

            showHero.show?.also { show ->
                val isChecked = !show.isFavourite
                show.id?.also { showId ->
                    FavouritesRepository.instance.api
                            .setFavourite(showId, FavouriteRequest(isChecked))
                            .l({ show.isFavourite = !show.isFavourite }, { })
                }
            }
        }

        // The button and the icon share one handler, so tapping either does the same thing.
        favouriteButton?.setOnClickListener(onFavouriteClick)

        updateFavouriteIcon(show.isFavourite)

        favouriteIcon?.visibility = View.VISIBLE
        favouriteButton?.visibility = View.VISIBLE

        favouriteIcon?.setOnClickListener(onFavouriteClick)

        // Sponsor logo
        var sponsorUrl: String? = show.sponsorUrl
        // The sponsor view is visible only for unlimited users with a sponsorUrl. The image
        // request below does not check isUnlimited.
        var sponsorImageView = holder.itemView.findViewById<ImageView?>(R.id.show_hero_sponsor)
        sponsorImageView?.visibility =
                if ((sponsorUrl == null) || !OnDemandApp.instance.isUnlimited) View.GONE
                else View.VISIBLE
        sponsorUrl?.also { sponsorLink ->
            val size =
                    context.resources.getDimensionPixelSize(R.dimen.sponsor_image_size)

            sponsorImageView?.also { imageView ->
                sponsorUrl?.sponsorImageUrl(size, false)?.also { externalUrl ->
                    if (externalUrl.isNotBlank()) {
                        // Loads into a square of sponsor_image_size, shrinking larger images but
                        // never enlarging smaller ones. SponsorCallback gets both the image URL
                        // and the sponsor link.
                        Picasso.get()
                                .load(externalUrl)
                                .resize(size, size)
                                .centerInside()
                                .onlyScaleDown()
                                .into(imageView, SponsorCallback(externalUrl, sponsorLink))
                    }
                }
            }
        }

        // Hidden by default. It is shown only when watchAction has a non-blank path or url. The
        // click passes the path, or "" when the path is null, and treats any type containing
        // "live" as live.
        trailerButton?.visibility = View.GONE
        show.watchAction?.also { action ->
            if (action.path.isNotNullOrBlank() ||
                action.url.isNotNullOrBlank()
            ) {
                trailerButton?.setOnClickListener {
                    navigateToPlayer(action.path ?: "", action.type?.contains("live") ?: false)
                }
                trailerButton?.visibility = View.VISIBLE
            }
        }

        return holder
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Pairs with the call made in onAttachedToRecyclerView.
        OnDemandApp.instance.eventBus().k(this)
    }

    @k_2
    fun onEvent(event: FavouritesUpdatedEvent) {
        showHero.show?.also { show ->
            Handler(Looper.getMainLooper()).post {
                updateFavouriteIcon(show.isFavourite)
            }
        }
    }

    /**
     * A Picasso callback that hides the target view when loading fails and does nothing on
     * success.
     */
    class HideOnErrorCallback(private val view: AppCompatImageView?) : Callback {
        override fun onSuccess() {}

        override fun onError(e: java.lang.Exception) {
            view?.visibility = View.GONE
        }
    }
}
