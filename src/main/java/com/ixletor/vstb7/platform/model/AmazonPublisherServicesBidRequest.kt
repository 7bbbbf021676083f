/*
 * Shared internal constants: a default manufacturer, a 15-second timeout, two tracking flag
 * values, and the Accept header with a JSON value.
 */
package com.ixletor.vstb7.platform.model

internal const val DEFAULT_DEVICE_MANUFACTURER = "Amazon"
internal const val DEFAULT_TIMEOUT_SECONDS = 15L
internal const val DO_NOT_TRACK = 1
internal const val EMPTY_TEXT = ""
internal const val HTTP_REQUEST_HEADER_ACCEPT = "Accept"
internal const val HTTP_REQUEST_HEADER_ACCEPT_RESPONSE_MIME_TYPE = "application/json"
internal const val TRACKING_UNRESTRICTED = 0
