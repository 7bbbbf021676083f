package com.symenex.splash

import com.google.gson.annotations.SerializedName

/** One text of a splash video in one language. */
data class LocalizedText(
    @SerializedName("language")
    val language: String?,

    @SerializedName("text")
    val text: String?,
)
