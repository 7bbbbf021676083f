/*
 * Holds one splash video record for Gson, with each property bound by @SerializedName to the JSON
 * key shown beside it, so renaming a Kotlin property does not change the key it reads.
 */
package com.symenex.splash

import com.google.gson.annotations.SerializedName

/**
 * Only ia, splDt, splLz and va are nullable; Gson fills fields by reflection without enforcing
 * Kotlin non-null types, so a missing key can still yield null elsewhere.
 */
data class SplashVideoData(

    @SerializedName("ct")
    val ct: String,

    @SerializedName("cty")
    val cty: String,

    @SerializedName("ia")
    val ia: List<String>?,

    @SerializedName("id")
    val id: String,

    @SerializedName("key")
    val key: String,

    @SerializedName("lod")
    val lod: List<LocalizedText>,

    @SerializedName("loiat")
    val loiat: List<LocalizedText>,

    @SerializedName("lon")
    val lon: List<LocalizedText>,

    @SerializedName("prd")
    val prd: List<String>,

    @SerializedName("spl_dt")
    val splDt: String?,

    @SerializedName("spl_lz")
    val splLz: Int?,

    @SerializedName("spl_st_dt")
    val splStDt: String,

    @SerializedName("spl_ed_dt")
    val splEdDt: String,

    @SerializedName("st")
    val st: String,

    @SerializedName("urn")
    val urn: String,

    @SerializedName("ut")
    val ut: String,

    @SerializedName("va")
    val va: String?,

    )
