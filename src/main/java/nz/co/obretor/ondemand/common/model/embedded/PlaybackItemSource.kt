package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.model.BaseModel

class PlaybackItemSource : BaseModel {

    @SerializedName("src")
    var src: String? = null

    @SerializedName("mediaType")
    var mediaSubtype: MediaType? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("vmap")
    var vmap: String? = null

    @SerializedName("drm")
    var drm: Map<String, String>? = null

    private var accountId: String? = null
    private var brightcoveId: String? = null
    private var policyKey: String? = null

    // Source id has the form brightcove://policyKey/accountId/brightcoveId
    private fun splitComponentsFromSourceId() {
        val id = this.id ?: return
        val videoComponents = id.replace(Regex("^brightcove://"), "")
            .split(Regex("/"))
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
        if (videoComponents.isNotEmpty()) {
            policyKey = videoComponents[0]
        }
        if (videoComponents.size > 1) {
            accountId = videoComponents[1]
        }
        if (videoComponents.size > 2) {
            brightcoveId = videoComponents[2]
        }
    }

    fun getAccountId(): String? {
        // A part the id lacks stays null, so every call reparses. Once a value is cached, later
        // changes to id do not refresh it.
        if (accountId == null) {
            splitComponentsFromSourceId()
        }

        return accountId
    }

    fun getBrightCoveId(): String? {
        if (brightcoveId == null) {
            splitComponentsFromSourceId()
        }

        return brightcoveId
    }

    fun getPolicyKey(): String? {
        if (policyKey == null) {
            splitComponentsFromSourceId()
        }

        return policyKey
    }
}
