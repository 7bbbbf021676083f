/*
 * A Picasso load callback for a hero item's brand logo: a failed load hides the logo view, and a
 * successful load leaves it as it is.
 */
package app.ui.movies

import android.view.View

import com.squareup.picasso.Callback

import nz.co.obretor.ondemand.ui.viewadapters.movies.MovieHeroViewItem

class BrandLogoCallback(
    private val owner: MovieHeroViewItem,
) : Callback {
    override fun onSuccess() {}

    override fun onError(e: Exception) {
        owner.ivBrand.visibility = View.GONE
    }
}
