/*
 * Shrinks the list icon and flips the show's favourite flag.
 */
package nz.co.obretor.ondemand.ui.viewadapters.shows

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.widget.ImageView
import nz.co.obretor.ondemand.common.service.PreferencesHelper

class DeprecatedShowListClick(
    private val item: DeprecatedShowHeroAdapter
    ): () -> Unit? {
    override fun invoke(): Unit? {

        val hiddenImage: ImageView = item.ivList

        // Both axes scale from 1 to 0 together, even when the show is null; nothing here restores
        // the icon's scale.
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(hiddenImage, "scaleX", 1f, 0f),
            ObjectAnimator.ofFloat(hiddenImage, "scaleY", 1f, 0f))
        animatorSet.start()

        // Passes the opposite of isFavourite, and returns null without saving when there is no
        // show.
        return item.showHero.show?.let { PreferencesHelper.setShowFavourite(show = it, flag = it.isFavourite.not()) }
    }
}
