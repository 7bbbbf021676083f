package com.ixletor.vstb7.platform

import com.squareup.moshi.JsonClass

/**
 * The user's access token that the app hands to the SDK (read by the platform authorizer and the cast receiver).
 */
@JsonClass(generateAdapter = true)
data class UserAuthorizationData(val accessToken: String)
