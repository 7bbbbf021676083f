package com.symenex.splash

import com.google.gson.annotations.SerializedName

/** The header of a splash video service response. */
data class SplashHeader(
    @SerializedName("code")
    val code: Int?,

    @SerializedName("message")
    val message: String?,
)
