/*
 * Adds a flag and a no-favourites message to a featured-content module, and splits that message at
 * its first dot into the text before and the text after.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName

class FeaturedFavourites : FeaturedContent() {
    @SerializedName("displayNoFavouritesMessage")
    val displayNoFavouritesMessage: Boolean = false

    @SerializedName("noFavourites")
    private val noFavourites: RichText? = null

    fun getTextBeforeDot(): String? {
        noFavourites?.text?.let { text ->
            val dotIndex = text.indexOf(".")
            // For "No favourites. Add some" this gives "No favourites"; with no dot it gives null.
            if (dotIndex >= 0 && dotIndex < text.length) {
                return text.substring(0, dotIndex)
            }
        }

        return null
    }

    fun getTextAfterDot(): CharSequence? {
        var result: CharSequence? = null
        noFavourites?.text?.let { text ->
            result = text
            val dotIndex = text.indexOf(".")
            // A dot at index 0 fails this test, so the whole text is returned, while
            // getTextBeforeDot gives an empty string for the same text.
            if (dotIndex > 0 && dotIndex < text.length) {
                result = text.substring(dotIndex + 1)
            }
        }

        return result
    }
}
