/*
 * Gson mapper that writes the favourite flag under the "isFavorite" key.
 */
package app.model

import com.google.gson.annotations.SerializedName

class FavouriteFlag(favourite: Boolean = false) {
    @SerializedName("isFavorite")
    private var favourite: Boolean = favourite
}
