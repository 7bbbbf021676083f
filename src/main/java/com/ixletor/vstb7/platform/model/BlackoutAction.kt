/*
 * Three blackout outcomes, each serialized as its own constant name.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json

enum class BlackoutAction {
    @Json(name = "ALLOW")
    ALLOW,

    @Json(name = "DENY")
    DENY,

    @Json(name = "ALLOW_WITH_UPGRADE")
    ALLOW_WITH_UPGRADE
}
