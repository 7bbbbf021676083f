/*
 * Holds an access token, its type, its lifetime in seconds and an optional scope; an absent
 * lifetime defaults to Int.MIN_VALUE.
 */
package com.ixletor.vstb7.platform.oauth2.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class AuthorizationData(
    val accessToken: String,
    val tokenExpiresInSeconds: Int = Int.MIN_VALUE,
    val tokenType: String,
    val scope: String? = null
) {
    companion object {
        val empty = AuthorizationData(accessToken = "", tokenType = "")
    }
}
