/*
 * Describes an application with its id, name, domain, bundle and store URL, plus nested content
 * and extension objects. The JSON keys "storeurl" and "ext" differ from the property names, and
 * customExtensions defaults to null.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class APSApplication(val id: String,
                          val name: String,
                          val domain: String,
                          val bundle: String,
                          @Json(name = "storeurl") val storeURL: String,
                          val content: APSContent,
                          @Json(name = "ext") val appExtension: APSApplicationExtension,
                          override val customExtensions: Map<String, Any>? = null) : APSExtensible
