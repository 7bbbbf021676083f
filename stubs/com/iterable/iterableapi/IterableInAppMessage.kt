package com.iterable.iterableapi

import org.json.JSONObject

/**
 * Stand-in for Iterable's Android SDK in-app message, which can't be had here: its id, campaign (if
 * any), the campaign's custom payload and the HTML content.
 */
class IterableInAppMessage(
    val messageId: String,
    val campaignId: String?,
    val customPayload: JSONObject,
    val content: Content
) {
    class Content(val html: String)
}
