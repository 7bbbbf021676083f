package com.symenex.splash

import com.google.gson.annotations.SerializedName

/** One error of a splash video service response. */
data class SplashError(
    @SerializedName("code")
    val code: String?,

    @SerializedName("description")
    val description: String?,
)
