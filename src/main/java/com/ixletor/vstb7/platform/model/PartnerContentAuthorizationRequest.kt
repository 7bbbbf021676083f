/*
 * Describes a partner content authorization request, with Kotlin property names mapped to the JSON
 * names the server expects. The nested Builder collects fields through chained setters that each
 * return the builder. build() checks those fields before constructing the immutable request.
 */
package com.ixletor.vstb7.platform.model

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class PartnerContentAuthorizationRequest(
    @Json(name = "deviceName") val deviceType: String,
    @Json(name = "deviceId") val deviceID: String,
    @Json(name = "contentId") val contentID: String,
    @Json(name = "contentTypeId") val consumptionType: ConsumptionType,
    @Json(name = "catalogType") val catalogType: String
) {
    @Keep
    class Builder {
        /**
         * deviceType and deviceID have defaults and are never checked, so build() succeeds without
         * setting them.
         */
        private var deviceType: String = "androidmobile"
        private var deviceID: String = ""
        private var contentID: String = ""
        private var consumptionType: ConsumptionType? = null
        private var catalogType: String? = null

        fun deviceType(deviceType: String) = apply {
            this.deviceType = deviceType
        }

        fun deviceID(deviceID: String) = apply {
            this.deviceID = deviceID
        }

        fun contentID(contentID: String) = apply {
            this.contentID = contentID
        }

        fun consumptionType(consumptionType: ConsumptionType) = apply {
            this.consumptionType = consumptionType
        }

        fun catalogType(catalogType: String) = apply {
            this.catalogType = catalogType
        }

        /**
         * contentID is checked first: an empty one throws IllegalStateException, while an unset
         * consumptionType or catalogType throws IllegalArgumentException.
         */
        fun build() : PartnerContentAuthorizationRequest {
            check(this.contentID.isNotEmpty()) { "contentID cannot be empty" }
            return PartnerContentAuthorizationRequest(this.deviceType, this.deviceID,
                this.contentID, this.consumptionType ?: throw IllegalArgumentException(
                    "contentType must be specified"), this.catalogType ?: throw IllegalArgumentException(
                        "catalogType must be specified"))
        }
    }
}
