/*
 * Holds ad settings read from JSON: an ad unit path, targeting pairs and custom parameters. The
 * class defines value equality over all three fields.
 */
package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

class Advertising : BaseModel {
    @SerializedName("adUnitPath")
    var adUnitPath: String? = null

    @SerializedName("targeting")
    var targeting: Map<String, String>? = null

    var customParams: Map<String, String>? = null

    /**
     * All three fields take part in the comparison, matching hashCode, so equal objects always
     * hash the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Advertising) return false

        if (adUnitPath != other.adUnitPath) return false
        if (targeting != other.targeting) return false
        if (customParams != other.customParams) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field counts as 0, and each step multiplies the running result by 31 before
        // adding the next field's hash.
        var result = adUnitPath?.hashCode() ?: 0
        result = 31 * result + (targeting?.hashCode() ?: 0)
        result = 31 * result + (customParams?.hashCode() ?: 0)
        return result
    }


}
