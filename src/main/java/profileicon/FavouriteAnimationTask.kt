/*
 * A Runnable that performs one deferred action chosen by the integer kind. Kind 0 hands a
 * ProfileIcon to a ProfileIconAdapter's selection callback, and kind 1 asks a PageLoader to fetch
 * a path. Kinds 2, 3 and every other value set a hero item's my-list icon from the show's
 * favourite flag and play a scale-in animation. Target and argument are untyped and cast inside
 * run, so the caller must pair each kind with matching types, or a ClassCastException is thrown.
 * ProfileIconAdapter builds a kind-0 task and posts it to the main looper.
 */
package profileicon

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.animation.OvershootInterpolator

import app.pages.PageLoader

import java.io.Serializable

import nz.co.obretor.ondemand.common.model.ProfileIcon
import nz.co.obretor.ondemand.play.model.embedded.Show
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.viewadapters.movies.MovieHeroViewItem
import nz.co.obretor.ondemand.ui.viewadapters.shows.DeprecatedShowHeroAdapter
import nz.co.obretor.ondemand.ui.viewadapters.shows.ShowHeroViewItem

// kind selects which target/argument pair this task works on
class FavouriteAnimationTask(
        val target: Any,
        val argument: Serializable,
        val kind: Int
) : Runnable {
    override fun run() {
        // The plus drawable is the fallback icon for a show that isn't a favourite; a favourite
        // gets the blue tick instead.
        val imageId = R.drawable.ic_plus_white_rounded
        when (kind) {
            0 -> {
                val adapter = target as ProfileIconAdapter
                val profileIcon = argument as ProfileIcon
                // profileIconSelected is the adapter's constructor lambda, so this runs the
                // callback supplied by the adapter's owner, on whatever thread executes the task.
                adapter.profileIconSelected(profileIcon)
                return
            }
            1 -> {
                val pageLoader = target as PageLoader
                val path = argument as String
                pageLoader.fetchPage(path)
                return
            }
            2 -> {
                val presenter = target as MovieHeroViewItem
                val show = argument as Show
                with(presenter) {
                    // When the view is absent, nothing is updated or animated; the !! below relies
                    // on this check.
                    if (ivMyList != null) {
                        val liked = show.isFavourite
                        ivMyList?.setImageResource(if (liked) R.drawable.ic_tick_blue_rounded else imageId)
                        val ivList = ivMyList!!

                        with(AnimatorSet()) {
                            playTogether(
                                    ObjectAnimator.ofFloat(ivList, "scaleX", 0f, 1f),
                                    ObjectAnimator.ofFloat(ivList, "scaleY", 0f, 1f)
                            )
                            // The overshoot depends on the presenter's own showHero.show, not on
                            // the show argument, so the two can disagree; without it, the child
                            // animators keep their default interpolator.
                            if (showHero.show?.isFavourite == true) {
                                interpolator = OvershootInterpolator(3f)
                            }
                            // Both axes scale from 0 to 1 together, so the icon grows from
                            // invisible to full size.
                            start()
                        }
                    }
                }
                return
            }
            3 -> {
                val presenter = target as DeprecatedShowHeroAdapter
                val show = argument as Show
                with(presenter) {
                    if (ivList != null) {
                        val liked = show.isFavourite
                        ivList?.setImageResource(if (liked) R.drawable.ic_tick_blue_rounded else imageId)
                        // This local shadows the presenter property, so the animators below target
                        // the captured non-null view.
                        val ivList = ivList!!
                        with(AnimatorSet()) {
                            playTogether(
                                    ObjectAnimator.ofFloat(ivList, "scaleX", 0f, 1f),
                                    ObjectAnimator.ofFloat(ivList, "scaleY", 0f, 1f)
                            )
                            if (showHero.show?.isFavourite == true) {
                                interpolator = OvershootInterpolator(3f)
                            }
                            start()
                        }
                    }
                }
                return
            }
            else -> {
                // This branch handles every kind other than 0 to 3, including 4 and negative
                // values, always casting to ShowHeroViewItem.
                val presenter = target as ShowHeroViewItem
                val show = argument as Show
                with(presenter) {
                    if (ivList != null) {
                        val liked = show.isFavourite
                        ivList?.setImageResource(if (liked) R.drawable.ic_tick_blue_rounded else imageId)
                        val ivList = ivList!!
                        with(AnimatorSet()) {
                            playTogether(
                                    ObjectAnimator.ofFloat(ivList, "scaleX", 0f, 1f),
                                    ObjectAnimator.ofFloat(ivList, "scaleY", 0f, 1f)
                            )
                            if (showHero.show?.isFavourite == true) {
                                interpolator = OvershootInterpolator(3f)
                            }
                            start()
                        }
                    }
                }
                return
            }
        }
    }
}
