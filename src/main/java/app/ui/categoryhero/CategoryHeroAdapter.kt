/*
 * Binds a single category hero card from one page slot. The first page-header module supplies the
 * title and synopsis. The page layout, read from the presenter's analytics parameters, decides the
 * hub title, sport header, logo and background. An optional featured-content module fills a nested
 * grid. The adapter owns one presenter and passes it to each view holder it creates, and binding
 * reads the layout back through that holder. Most views are nullable, so any that are missing from
 * the layout are skipped.
 */
package app.ui.categoryhero

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dordavia.DordaViaSizes
import com.github.chuross.recyclerviewadapters.ItemAdapter
import com.squareup.picasso.Picasso
import app.presenter.PageSlotsHolder
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.page.layout.CategoryLayout
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.FeaturedContent
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.PageHeader
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid.ContentGridItemAdapter
import app.ui.contentgrid.ModuleItem
import decoration.SpacingItemDecoration

class CategoryHeroAdapter(
    context: Context,
    slot: Slot,
    parentPresenter: PageSlotsHolder
) :
    ItemAdapter<Any, RecyclerView.ViewHolder>(context) {

    /**
     * This presenter is shared by every view holder this adapter creates.
     */
    val presenter = CategoryHeroPresenter(slot, parentPresenter)

    override fun get(position: Int): Any = presenter.slot

    override fun getAdapterId(): Int = 1

    /**
     * There is always exactly one item, the slot itself.
     */
    override fun getItemCount(): Int = 1

    override fun onBindViewHolder(item: RecyclerView.ViewHolder, position: Int) {
        val holder = item as CategoryHeroViewHolder
        val slot = presenter.slot
        // first() throws if the slot has no PageHeader module, so such a slot cannot be bound.
        val header = slot.modules.filterIsInstance<PageHeader>().first()

        holder.title?.text = header.title
        holder.synopsis?.apply {
            text = header.synopsis
            // A null or blank synopsis hides the view.
            visibility = if (header.synopsis.orEmpty().isBlank()) View.GONE else View.VISIBLE
        }

        val pageLayout = holder.presenter.analyticsParams.layout
        // Any layout that is not a CategoryLayout gives null here. That skips the hub-title block
        // and leaves the logo and background URLs null.
        val categoryLayout = pageLayout as? CategoryLayout

        val category = categoryLayout?.category
        val backgroundUrl = category?.cover?.coverImage?.src
        val logo = category?.logo

        // hero category info
        if (categoryLayout != null && category != null) {
            val categoryType = categoryLayout.categoryType

            if (categoryType.isNullOrBlank()) {
                holder.hubTitle?.visibility = View.GONE
            } else {
                holder.hubTitle?.visibility = View.VISIBLE
                // A title like "Rugby | Highlights" puts "Rugby" in the hub title and "Highlights"
                // in the main title. With no "|", the whole title goes to the hub title and the
                // main title keeps it as well.
                val titleParams = header.title?.split("|")?.map { it.trim() }
                val heroTitle = titleParams?.getOrNull(0)
                if (heroTitle != null) {
                    holder.hubTitle?.text = heroTitle
                }
                val heroSubTitle = titleParams?.getOrNull(1)
                if (heroSubTitle != null) {
                    holder.title?.text = heroSubTitle
                }
            }
        }

        // sport header
        val isSportPage = pageLayout?.type == "sportPageLayout"
        holder.titleBlue?.visibility = if (isSportPage) View.VISIBLE else View.GONE
        holder.titleBlueSpaceExtra?.visibility = if (isSportPage) View.VISIBLE else View.GONE

        // logo
        val logoUrl = logo?.src
        if (logoUrl != null && logoUrl.isNotBlank()) {
            holder.title?.visibility = View.GONE

            // The fallback ratio is 11:5. Each side is replaced separately when the logo's aspect
            // ratio provides it.
            var logoWidth = 11
            var logoHeight = 5
            logo?.aspectRatio?.let {
                logoWidth = it.width ?: logoWidth
                logoHeight = it.height ?: logoHeight
            }

            var layoutParam: ConstraintLayout.LayoutParams? = null

            holder.logo?.let {
                val param = it.layoutParams
                if (param is ConstraintLayout.LayoutParams) {
                    layoutParam = param
                }

                val resources = OnDemandApp.instance.applicationContext.resources
                val logoMaxHeight = resources.getDimensionPixelSize(R.dimen.branded_category_logo_max_height)
                val logoMaxWidth = resources.getDimensionPixelSize(R.dimen.branded_category_logo_max_width)

                val logoRatio = logoWidth.toDouble() / logoHeight.toDouble()
                val maxLogoRatio = logoMaxWidth.toDouble() / logoMaxHeight.toDouble()

                // Fits the logo into the max box. With a max of 300x100 (ratio 3), an 11:5 logo
                // (2.2) is narrower, so height is pinned at 100 and the 0 width lets the
                // constraint ratio derive 220. A 4:1 logo (4) pins width at 300 and derives a
                // height of 75.
                if (logoRatio < maxLogoRatio) {
                    // Calculate width based of Height
                    layoutParam?.width = 0
                    layoutParam?.height = logoMaxHeight
                } else {
                    // Calculate height based of Width
                    layoutParam?.width = logoMaxWidth
                    layoutParam?.height = 0
                }
                layoutParam?.dimensionRatio = "$logoWidth:$logoHeight"
            }

            holder.logo?.visibility = View.VISIBLE
            // If loading fails, ImageLoadCallback shows the text title again and hides the logo.
            Picasso.get()
                .load(logoUrl)
                .noPlaceholder()
                .into(holder.logo, ImageLoadCallback(holder))
        } else {
            holder.title?.visibility = View.VISIBLE
            holder.logo?.visibility = View.GONE
        }

        // background
        holder.background?.apply {
            adjustViewBounds = false
        }
        // Only a missing or blank cover URL shows the bundled background and its gradient. A
        // non-blank URL hides both views.
        if (backgroundUrl.isNullOrBlank()) {
            holder.background?.apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.hero_background)
            }
            holder.backgroundGradient?.visibility = View.VISIBLE
        } else {
            holder.background?.visibility = View.GONE
            holder.backgroundGradient?.visibility = View.GONE
        }

        val featuredContent = slot.modules.filterIsInstance<FeaturedContent>().firstOrNull()

        // content grid
        if (featuredContent == null ||
            featuredContent.items.isEmpty() ||
            featuredContent.tileLayout != "fullWidthNonScrollable"
        ) {
            holder.gridGroup.visibility = View.GONE
            holder.subtitle?.visibility = View.GONE
        } else {
            holder.subtitle?.text = featuredContent.title
            holder.subtitle?.visibility =
                if (featuredContent.title.isNullOrBlank()) View.GONE else View.VISIBLE

            holder.grid?.setHasFixedSize(true)
            // The column count depends on whether the app runs on a tablet. A new layout manager
            // is set on every bind.
            holder.grid?.layoutManager = if (OnDemandApp.instance.isTablet) {
                GridLayoutManager(holder.itemView.context, DordaViaSizes.tabletGridColumns)
            } else {
                GridLayoutManager(holder.itemView.context, DordaViaSizes.phoneGridColumns)
            }

            // Recycled holders keep their decorations, so spacing is added only the first time and
            // does not stack on later binds.
            if (holder.grid?.itemDecorationCount == 0) {
                holder.grid?.addItemDecoration(
                    SpacingItemDecoration(
                        holder.itemView.context,
                        R.dimen.decoration_size
                    )
                )
            }
            holder.grid?.adapter = ContentGridItemAdapter(
                context = holder.itemView.context,
                slot = featuredContent,
                numColumns = 4,
                itemHasBackground = true,
                analyticsTracker = ModuleItem(featuredContent, holder.presenter)
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.view_category_hero, parent, false)
        return CategoryHeroViewHolder(itemView, presenter)
    }
}
