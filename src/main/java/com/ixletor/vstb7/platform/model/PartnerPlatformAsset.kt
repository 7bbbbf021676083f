package com.ixletor.vstb7.platform.model

/**
 * Specifies the details of base contents.
 *
 * @property mediaID The media ID of the content
 * @property consumptionType The type of content
 * @property catalogType The type of catalog
 */
data class PartnerPlatformAsset(
    val mediaID: String,
    val consumptionType: ConsumptionType,
    val catalogType: String,
)
