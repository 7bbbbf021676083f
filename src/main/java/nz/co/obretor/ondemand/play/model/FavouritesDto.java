/*
 * Carries the data of its analytics base model plus whether the item is a favourite, read from the
 * JSON key "isFavorite".
 */
package nz.co.obretor.ondemand.play.model;


import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;
import com.google.gson.annotations.SerializedName;

/**
 * DTO for a favourites interaction.
 */

public final class FavouritesDto extends BaseAnalyticsModel {
    @SerializedName("isFavorite")
    private boolean favorite;

    public final boolean isFavorite() {
        return this.favorite;
    }
}
