/*
 * A recycler row that picks a tile view for a content link and shows it inside the row's
 * container. bind realizes the link's content and chooses a view through getDordaVia, reusing the
 * current one when its type and flags still match. It places that view in the container, then sets
 * up focus animation with FocusChangeListener and taps with TouchListener. The fields
 * lastTouchTime, scale and focusOffset hold state that those listeners read and write.
 */
package app.ui.belt

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import dordavia.DordaViaView
import dordavia.CategoryDordaViaView
import dordavia.VeltaRioItemView
import dordavia.EpgVideoDordaVia
import dordavia.FeaturedShowItemView
import dordavia.MoreDordaVia
import dordavia.SportDordaVia
import dordavia.WideMoreItemView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.play.model.mediaitems.CategoryItem
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.play.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.widget.tiles.ShowDordaViaView

/**
 * RecyclerView.ViewHolder that uses a DordaViaView to render an item to the UI
 * inside the container with the given layout id
 */
abstract class ContentViewHolder(
    itemView: View,
    @IdRes
    val layoutId: Int,
    isFullWidth: Boolean = false
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Tile view currently shown in the row. It can be reused by the next bind and is read by both
     * listeners.
     */
    var contentLink: ContentLink? = null
    var belt: DordaViaView? = null
    /**
     * Uptime in milliseconds of the last ACTION_DOWN, set by TouchListener. TouchListener sets it
     * back to 0 after a tap is reported.
     */
    var container: LinearLayout? = null
    var lastTouchTime: Long = 0

    /**
     * FocusChangeListener uses this as the selection border's alpha when focused, and focusOffset
     * as its alpha when unfocused.
     */
    val scale = 1f
    var focusOffset: Float = 0f

    @SuppressLint("ClickableViewAccessibility")
    @CallSuper
    fun bind(
        contentLink: ContentLink,
        moduleSpanCount: Int,
        suppressedBadges: List<Badge> = emptyList(),
        hasTitle: Boolean = true,
        hasTimeline: Boolean = false,
        module: Module? = null,
        isCategory: Boolean = false
    ) {
        this.contentLink = contentLink

        val content = contentLink.realize()
        // Without a context no view can be built, so bind stops after storing only the link.
        val context = itemView.context ?: return
        container = itemView.findViewById(layoutId)
        val containerParams = container?.layoutParams

        // Circular tiles grow less on focus (1.05 instead of 1.1), so their enlarged tile stays
        // closer to its row size.
        val isCircularSliceOrIsOnCard = module?.hasCircularTiles() == true
        val isMovieSlice = module?.hasMovieTiles() == true
        val focusedScale = if (isCircularSliceOrIsOnCard) {
            1.05f
        } else {
            1.1f
        }

        // If no view fits the content, bind returns here and belt keeps its previous value.
        belt = getDordaVia(
            context,
            contentLink,
            content,
            isCircularSliceOrIsOnCard,
            isMovieSlice,
            hasTimeline,
            module,
            isCategory
        ) ?: return
        // Every tile gets this same id, which is generated once per process.
        belt?.id = contentViewId

        container?.clipChildren = false
        container?.clipToPadding = false
        // Clearing first also detaches a reused belt from this container, so addView does not get
        // a child that already has a parent.
        container?.removeAllViews()
        container?.addView(
            belt, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f)
        )

        // Zero height with weight 1 lets the tile fill the container's remaining height.
        belt?.bind(contentLink, suppressedBadges)

        itemView.apply {
            isFocusable = true
            setOnFocusChangeListener(
                FocusChangeListener(
                    this@ContentViewHolder,
                    focusedScale,
                    module
                )
            )

            // Example: a circular tile's border fades to alpha 0.15 on losing focus, while other
            // tiles fade to 0.
            focusOffset = if (isCircularSliceOrIsOnCard) 0.15f else 0f
        }

        itemView.apply {
            // A null containerParams also passes this check, and then the safe call below changes
            // nothing.
            if (hasTitle && containerParams is ViewGroup.MarginLayoutParams?) {
                containerParams?.leftMargin =
                    if (moduleSpanCount == 0) {
                        resources?.let {
                            it.getDimension(
                                if (OnDemandApp.instance.useExtraPadding) {
                                    R.dimen.padding_extra
                                } else R.dimen.padding_less
                            ).toInt()
                        } ?: 0
                    } else {
                        0
                    }
            }
        }
        // Kind 0 makes TouchListener treat its target as this holder.
        container?.setOnTouchListener(TouchListener(this, 0))
    }

    abstract fun onItemClick(position: Int)

    private fun getDordaVia(
        context: Context,
        contentLink: ContentLink,
        content: BaseMediaItem?,
        isCircularSliceOrIsOnCard: Boolean,
        isMovieSlice: Boolean,
        hasTimeline: Boolean,
        module: Module?,
        isCategory: Boolean,
    ): DordaViaView? {
        // Programme content is checked before the other content types, and contentLink.type is
        // consulted only when no content class matches.
        return when {
            content is Programme -> EpgVideoDordaVia(context, null)
            content is Show || content is SportsVideo || content is NewsVideo ->
                when {
                    // Full-width medium or large modules take priority over a timeline and over
                    // any reuse of the current view.
                    module?.hasFullWidthMediumOrLargeTiles() == true -> SportDordaVia(context)
                    hasTimeline -> FeaturedShowItemView(context)
                    // The current show view is reused only if its movie flag matches this module.
                    // Otherwise a new one is built.
                    belt is ShowDordaViaView && (belt as ShowDordaViaView).isMovie == isMovieSlice ->
                        belt
                    else -> ShowDordaViaView(
                        context,
                        isMovie = isMovieSlice
                    )
                }
            content is Channel -> ShowDordaViaView(itemView.context)
            // A category view is reused only when its circular flag matches. The isCategory flag
            // is not compared, so a reused view keeps the flag it was built with.
            content is CategoryItem ->
                if (belt is CategoryDordaViaView &&
                    (belt as CategoryDordaViaView?)?.circular == isCircularSliceOrIsOnCard
                ) {
                    belt
                } else {
                    CategoryDordaViaView(
                        itemView.context,
                        isCircularSliceOrIsOnCard,
                        isCategory,
                    )
                }
            else -> when (contentLink.type) {
                "show" -> ShowDordaViaView(context)
                "content" -> VeltaRioItemView(itemView.context)
                ":Internal:More:" -> if (module?.hasFullWidthMediumOrLargeTiles() == true) {
                    WideMoreItemView(itemView.context)
                } else {
                    MoreDordaVia(itemView.context)
                }
                else -> null
            }
        }
    }

    companion object {
        /**
         * Generated once when the companion is initialised and shared by all holders.
         */
        val contentViewId = View.generateViewId()
    }
}
