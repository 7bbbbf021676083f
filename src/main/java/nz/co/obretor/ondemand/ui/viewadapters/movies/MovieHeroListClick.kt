package nz.co.obretor.ondemand.ui.viewadapters.movies

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import nz.co.obretor.ondemand.common.service.PreferencesHelper

/**
 * runs action specified when user clicks the "My List" button. E.g adds/removes show to/from list
 * of favourites.
 */
class MovieHeroListClick(private val item: MovieHeroViewItem): () -> Unit? {
    override fun invoke(): Unit? {
        // The icon shrinks to zero scale and is not restored here. This is skipped when the view
        // is absent.
        item.ivMyList?.let {
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(it, "scaleX", 1f, 0f),
                ObjectAnimator.ofFloat(it, "scaleY", 1f, 0f))
            animatorSet.start()
        }
        // Flips the stored favourite flag. Returns null and saves nothing when the hero has no
        // show.
        return item.showHero.show?.let { PreferencesHelper.setShowFavourite(show = it, flag = it.isFavourite.not()) }
    }
}
