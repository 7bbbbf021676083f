package nz.co.obretor.ondemand.ui.viewadapters.movies

import android.content.Intent

/**
 * displays the native share menu from the movie hero card.
 */
class MovieHeroShareClick(private val item: MovieHeroViewItem): () -> Intent  {
    override fun invoke(): Intent {
        val link = item.showHero.show?.page?.link
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            if (link != null) putExtra(Intent.EXTRA_TEXT,
                "https://www.videoservice.example$link")
        }
        // Launches the send intent directly, without a chooser, when a link is present, and returns that same intent.
        if (link != null) item.context.startActivity(intent)
        return intent
    }
}
