/*
 * Moshi data model for one ICE server entry: its URLs plus optional username and password.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class IceServer(
    val urls: List<String>,
    val username: String?,
    val password: String?,
)
