package com.symenex.splash

import com.google.gson.annotations.SerializedName

/**
 * Data class representing the splash video API response
 */
data class SplashVideoResponse(
    @SerializedName("header")
    val header: SplashHeader,
    
    @SerializedName("data")
    val data: List<com.symenex.splash.SplashVideoData>?,
    
    @SerializedName("errors")
    val errors: List<com.symenex.splash.SplashError>?
)
