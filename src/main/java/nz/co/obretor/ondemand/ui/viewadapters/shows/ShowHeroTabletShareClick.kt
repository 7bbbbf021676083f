/*
 * Launches a plain-text send intent with the show's page link appended to the site address.
 */
package nz.co.obretor.ondemand.ui.viewadapters.shows

import android.content.Intent

class ShowHeroTabletShareClick(
    private val item: ShowHeroViewItem
): () -> Intent  {
    override fun invoke(): Intent {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            // A null link becomes empty, so the bare address is still sent.
            putExtra(Intent.EXTRA_TEXT,"https://www.videoservice.example${item.showHero.show?.page?.link.orEmpty()}")
            type = "text/plain"
        }
        item.context.startActivity(sendIntent)
        return sendIntent
    }
}
