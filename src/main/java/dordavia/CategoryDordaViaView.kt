/*
 * Shows a category tile in one of two layouts chosen at construction: a circular one with a tint
 * overlay and a subtitle, or a rectangular one. The init block inflates the layout and caches its
 * child views, and bind then fills the image, title and subtitle from the realized link.
 * Rectangular images load through the base class's loadImage. Circular images load through Picasso
 * with an oval transform and CategoryImageCallback, which records loadedUrl so the same source is
 * not fetched again. fadeOut and fadeIn animate the tint and share fadeAnimator, so each new fade
 * cancels the one in progress.
 */
package dordavia

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.squareup.picasso.Picasso
import app.util2.inflateInto
import text.StringUtils
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.play.model.mediaitems.CategoryItem
import nz.co.obretor.ondemand.phone.android.R

/**
 * circular picks the layout, the border view and the image path; animateTitle fades the title out
 * at init and dims the rectangular image on bind.
 */
class CategoryDordaViaView(
    context: Context,
    val circular: Boolean = false,
    private val animateTitle: Boolean = false
        ) : DordaViaView(context, null) {
    override var dordaVia: ContentLink? = null
    /**
     * The tint animation that is running now, kept so that the next fadeIn or fadeOut can cancel
     * it before it starts its own.
     */
    internal var fadeAnimator: ObjectAnimator? = null
    var animations: AnimatorSet? = null

    private val titleView: TextView?

    private var subtitleView: TextView? = null
    private var tintView: View? = null
    private var categoryImage: ImageView? = null

    /**
     * Falls back to a lookup by id when categoryImage is null, which is the case in the circular
     * layout because init only assigns it in the rectangular branch.
     */
    override val imageView: ImageView? get() = categoryImage ?: findViewById<ImageView>(R.id.dordavia_category_image)

    override val selectionBorderView: View
        get() = findViewById<View>(if (!circular) R.id.dordavia_selection_border else R.id.dordavia_category_circular_frame)

    /**
     * The single-argument form leaves circular false and animateTitle at its default of false.
     */
    constructor(context: Context) : this(context, false)

    init {
        // Inflation must come first, because every findViewById below and setupImageClip read
        // views from this layout.
        inflateInto(if (circular) R.layout.view_dordavia_category_circular else R.layout.view_dordavia_category)
        titleView = findViewById(R.id.dordavia_category_title)
        // With animateTitle set, the title starts fading to fully transparent over 400 ms as soon
        // as the view is built.
        if (animateTitle) {
            titleView?.animate()
                ?.alpha(0f)
                ?.setDuration(400)
                ?.start()
        }

        if (circular) {
            val imageView = findViewById<AppCompatImageView>(R.id.dordavia_category_circular_frame)
            tintView = findViewById(R.id.dordavia_category_tint)
            val widthImageView = findViewById<View>(R.id.dordavia_category_container) as? RelativeLayout
            // The container width is the large circular size on tablets or in the large layout,
            // and the regular size otherwise; nothing changes if the container is not a
            // RelativeLayout or has no layout params yet.
            widthImageView?.layoutParams?.let { it.width = if (OnDemandApp.instance.isTablet || OnDemandApp.instance.useLargeLayout) DordaViaSizes.circularCategoryWidthLarge else DordaViaSizes.circularCategoryWidth }
            subtitleView = findViewById(R.id.dordavia_category_subtitle)
        } else {
            categoryImage = findViewById<ImageView>(R.id.dordavia_category_image)
        }
        // Runs after categoryImage is set, so that in the rectangular layout imageView resolves to
        // the cached view.
        setupImageClip(context)
    }

    override fun startMarquee() {
        subtitleView?.isSelected = true
    }

    override fun fadeOut() {
        // Cancelling first fires the old animator's cancel callback before the new animator
        // starts.
        fadeAnimator?.cancel()
        // tintView exists only in the circular layout, so in the rectangular layout this method
        // only cancels the running fade.
        tintView?.let {
            val animator = ObjectAnimator.ofFloat(it, "alpha", 1f, 0.1f)
            animator.addListener(object : Animator.AnimatorListener {
                // End and cancel both pin the tint at 0.1 and hide it, so an interrupted fade-out
                // still leaves the tint hidden rather than half faded.
                override fun onAnimationEnd(animation: Animator) {
                    tintView?.alpha = 0.1f
                    tintView?.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {
                    tintView?.alpha = 0.1f
                    tintView?.visibility = View.INVISIBLE
                }

                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            animator.duration = 100
            fadeAnimator = animator
            animator.start()
        }
    }

    override fun fadeIn() {
        // Only the circular layout fades its tint back in.
        if (circular) {
            fadeAnimator?.cancel()
            tintView?.let {
                val animator = ObjectAnimator.ofFloat(it, "alpha", 0.1f, 1f)
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationCancel(animation: Animator) {}

                    // The tint is made visible at the start value here because a previous fadeOut
                    // left it INVISIBLE. Cancelling that fadeOut above also hides it again, so
                    // this must run after the cancel.
                    override fun onAnimationStart(animation: Animator) {
                        tintView?.alpha = 0.1f
                        tintView?.visibility = View.VISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animator) {}

                })
                animator.duration = 100
                fadeAnimator = animator
                animator.start()
            }
        }
    }

    override fun bind(linkable: ContentLink, suppressedBadges: List<Badge>) {
        // dordaVia is recorded before realize, so a repeat bind of the same link returns early
        // even if realize gave null.
        if (this.dordaVia == linkable) {
            return
        } else {
            this.dordaVia = linkable
        }

        val dordaVia = linkable.realize() ?: return

        val tileImage = dordaVia.tileImage
        // Rectangular tiles always call loadImage, which shows the fallback background when
        // tileImage or its src is null.
        if (!circular) {
            loadImage(tileImage, false)
            if (animateTitle) {
                categoryImage?.animate()
                    ?.alpha(0.5f)
                    ?.setDuration(400)
                    ?.start()
            }
        } else if (tileImage != null) {
            val src = tileImage.src
            // Skipped when src is empty or is the url whose load last succeeded, so rebinding the
            // same category keeps the current bitmap.
            if (src != null && src != loadedUrl && !StringUtils.isEmpty(src)) {
                val transformation = RoundedTransformationBuilder()
                    .cornerRadiusDp(context.resources.getDimension(R.dimen.branded_category_image_inner_radius_new))
                    .oval(true)
                    .build()

                Picasso.get()
                    .load(src)
                    .resizeDimen(R.dimen.branded_category_image_container_size_new, R.dimen.branded_category_image_container_size_new)
                    .centerCrop()
                    .transform(transformation)
                    .noPlaceholder()
                    .into(imageView, CategoryImageCallback(this, src))
            }
        }

        // The circular layout, or any item with a logo source, shows both title and subtitle;
        // other rectangular items show only the title.
        if (circular || dordaVia.logo?.src != null) {
            imageView?.contentDescription = dordaVia.title
            titleView?.text = dordaVia.title
            titleView?.visibility = View.VISIBLE
            titleView?.isSelected = true

            // Joins at most the first two display tags with a bullet. For example, the tags Drama,
            // Crime and Thriller give Drama  •  Crime. Items that are not a CategoryItem or have
            // no tags get an empty subtitle.
            subtitleView?.text = (dordaVia as? CategoryItem)?.displayTags?.take(2)?.joinToString("  \u2022  ") ?: ""
            subtitleView?.isSelected = true
            subtitleView?.visibility = View.VISIBLE
        } else {
            titleView?.text = dordaVia.title
            titleView?.visibility = View.VISIBLE
            subtitleView?.visibility = View.GONE
        }
    }
}
