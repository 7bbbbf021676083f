/*
 * Maps belt type strings in JSON onto constants through Gson's SerializedName values.
 */
package nz.co.obretor.ondemand.model;

import com.google.gson.annotations.SerializedName;

/**
 * The types of belt.
 */
@Deprecated
public enum BeltType {
    @SerializedName("alert")
    ALERT,

    @SerializedName("carousel")
    CAROUSEL,

    @SerializedName("default")
    DEFAULT,

    @SerializedName("favourites")
    FAVOURITES,

    /**
     * Gson reads "top_picks_auto_man", not the constant's name, for this value.
     */
    @SerializedName("top_picks_auto_man")
    TOP_PICKS,

    @SerializedName("epg")
    EPG,

    @SerializedName("history")
    HISTORY;
}
