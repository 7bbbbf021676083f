/*
 * Adapts the shared home screen to the tablet layout by supplying its own layout resource, a
 * rounded hero image, a fixed-size ad banner and margin rules for the belt and hero-button
 * containers. After the base class inflates the view, the hero-button container is looked up and
 * margins are applied for the app's current compact state; refreshMargins reapplies them later. Ad
 * loading works on a copy of the belt's items taken when the call is made, and the belt is rebuilt
 * with one ad entry only once the banner reports it has loaded.
 */
package app.home

import ads.AdBannerLoader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util2.loadImage
import com.welveza.core4.extensions.setMargins
import com.welveza.core4.extensions.toPx
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.AppConfig
import nz.co.obretor.ondemand.common.model.Advertising
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.home.HomeController
import kotlin.math.min

/**
 * [HomeController] for the tablet layout.
 */
class HomeTabletController : HomeController {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Container of the hero buttons; its margins are adjusted together with
     * the belt container.
     */
    private var heroButtonsContainer: View? = null

    constructor() : this(Bundle())
    constructor(args: Bundle) : super(args)

    /**
     * Does nothing when the slot, its cover or its cover image is null, so whatever image the view
     * already shows stays in place.
     */
    override fun loadHeroImage(slot: Slot?) {
        val image = slot?.cover?.coverImage

        if (image != null) {
            heroImageView?.let { heroImageView ->
                heroImageView.loadImage(
                        url = image.src,
                        userPlaceholder = false,
                        centerCrop = true,
                        cornerRadius = 10
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // The base class inflates the layout, so the hero-button container can only be looked up
        // after this call, and it must be assigned before updateButtonMargins runs or its bottom
        // margin is skipped.
        val root = super.onCreateView(inflater, container, savedViewState)

        // Container for the hero buttons
        heroButtonsContainer = root.findViewById(R.id.home_hero_buttons_container)

        OnDemandApp.instance.let { app ->
            updateButtonMargins(app.isCompact)
        }

        return root
    }

    override fun getLayoutResId(): Int {
        return R.layout.controller_home_tablet
    }

    override fun createAdProvider(advertising: Advertising?): AdBannerLoader? {
        // Returns null when the host activity is not a BaseActivity; the tablet banner is
        // requested at a fixed 220 by 152 size.
        return (activity as? BaseActivity)?.createAdProvider(
                advertising, AdSize(220, 152)
        )
    }

    override fun loadAds(advertising: Advertising?) {
        val profile = OnDemandApp.instance.session().getCurrentConsumerProfile()
        // Parsed as (profile present and adverts disallowed) or advertising missing, so a null
        // profile alone does not stop ads.
        if (profile != null && !profile.allowedAdverts() || advertising == null) return

        // The snapshot is taken now, so items added to the belt before the ad loads are not
        // included in the rebuilt list.
        val itemsList = beltAdapter?.belt?.items.orEmpty().toMutableList()
        if (itemsList.isEmpty()) return

        adBannerLoader?.createAdView(object : AdListener() {

            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)

                // A failed banner only logs here; the belt keeps its current items.
                Logger.e("adFailedToLoad, errorCode=${error.code} message=${error.message}")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()


                // Existing "Ad" entries are removed first so the belt keeps a single ad entry
                // however many times an ad loads.
                val adsList = mutableListOf<ContentLink>()
                itemsList.forEach {
                    if ("Ad" == it.type) adsList.add(it)
                }
                itemsList.removeAll(adsList)
                val contentLink = ContentLink().apply { type = "Ad" }

                // The ad goes at index min(2, size): with 5 items it becomes the third entry, with
                // 1 item it is appended at index 1.
                itemsList.add(min(2, itemsList.size), contentLink)

                // Items are replaced only when the adapter exists and already has a belt.
                beltAdapter?.let { beltAdapter ->
                    beltAdapter.belt?.let { belt ->
                        beltAdapter.belt = belt

                        beltAdapter.setItems(itemsList)
                    }
                }
            }

        })
    }

    override fun refreshMargins() {
        OnDemandApp.instance.let { app ->
            updateButtonMargins(app.isCompact)
        }
    }

    /**
     * Updates the margins of the views in the [HomeTabletController]. Specifically,
     * the [beltContainer] and the [heroButtonsContainer].
     */
    fun updateButtonMargins(isCompact: Boolean) {
        // toPx needs the activity as a context, so nothing is changed while the controller is
        // detached.
        val theActivity = activity ?: return

        // Local copies let the null and visibility checks smart-cast the values used below.
        val heroContainer = heroContainer
        val newsController = sharedNewsController

        // Branches are tried in order, so a visible hero wins over a visible feature view, and the
        // compact rule applies only when neither is shown.
        when {
            heroContainer != null && heroContainer.visibility == View.VISIBLE -> {
                heroContainer.invalidate()
                // Only the hero branch also applies the tighter -24 end margin when the new-layout
                // feature flag is on.
                if (isCompact || AppConfig.features.newLayout || newsController.isCollapsed) {
                    beltContainer?.setMargins(
                            end = (-24).toPx(theActivity)
                    )
                } else {
                    beltContainer?.setMargins(
                            end = (-16).toPx(theActivity)
                    )
                }

                heroButtonsContainer?.setMargins(bottomMargin = 0)
            }

            featureView != null && featureView?.visibility == View.VISIBLE -> {
                featureView?.invalidate()
                if (isCompact || newsController.isCollapsed) {
                    beltContainer?.setMargins(
                            end = (-24).toPx(theActivity)
                    )
                } else {
                    beltContainer?.setMargins(
                            end = (-16).toPx(theActivity)
                    )
                }

                heroButtonsContainer?.setMargins(bottomMargin = 0)
            }

            // With no hero or feature shown in compact mode, the belt is pulled far right with a
            // -202 end margin, and the buttons are lifted by 130 to stay clear of it.
            isCompact -> {
                beltContainer?.setMargins(
                        end = (-202).toPx(theActivity)
                )

                heroButtonsContainer?.setMargins(
                        bottomMargin = 130.toPx(theActivity)
                )
            }

            else -> {
                beltContainer?.setMargins(
                        end = (-8).toPx(theActivity)
                )

                heroButtonsContainer?.setMargins(bottomMargin = 0)
            }
        }
    }
}
