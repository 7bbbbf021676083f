package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Represents the bidding response from APS.
 *
 * @property extension The response extension info.
 * @property currency The bid currency.
 * @property instrPixelURL The instrPixel URL.
 * @property id The response ID.
 * @property seatBids The seat bids.
 */
@JsonClass(generateAdapter = true)
internal data class APSBidResponse(
    @Json(name = "ext")
    val extension: APSResponseExtension,
    @Json(name = "cur")
    val currency: String,
    @Json(name = "instrPixelURL")
    val instrPixelURL: String,
    val id: String,
    @Json(name = "seatbid")
    val seatBids: List<APSSeatBid>,
) {
    /**
     * Fixed key names grouped with the response model. As const vals they are inlined at each use
     * site, so changing one requires recompiling its callers.
     */
    companion object {
        const val AMAZON_BRM_ID_KEY = "amznbrmId"
        const val AMAZON_SLOTS_KEY = "amznslots"
        const val AMAZON_REGION_KEY = "amznregion"
    }
}
