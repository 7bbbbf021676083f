/*
 * Holds the inventory partner domain, read from "inventorypartnerdomain", and optional custom
 * extensions that default to null.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class APSApplicationExtension(@Json(name = "inventorypartnerdomain") val inventoryPartnerDomain: String,
                                   override val customExtensions: Map<String, Any>? = null) : APSExtensible
