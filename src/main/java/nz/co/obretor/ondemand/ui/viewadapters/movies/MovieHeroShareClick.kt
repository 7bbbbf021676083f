package nz.co.obretor.ondemand.ui.viewadapters.movies

import android.content.Intent

/**
 * displays the native share menu from the movie hero card.
 */
class MovieHeroShareClick(private val item: MovieHeroViewItem): () -> Intent  {
    override fun invoke(): Intent {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT,
                "https://www.videoservice.example${item.showHero.show?.page?.link}")
        }
        // Launches the send intent directly, without a chooser, and returns that same intent.
        item.context.startActivity(intent)
        return intent
    }
}
