/*
 * Converts an on-pause ad description into the legacy Advertising model by splitting its
 * URL-encoded custom parameters into targeting pairs.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.common.model.Advertising

class OnPauseAdData : Serializable {

    @SerializedName("allowMultipleAop")
    var allowMultipleAop: Boolean? = null

    @SerializedName("custParams")
    var custParams: String? = null

    @SerializedName("slotName")
    var slotName: String? = null

    fun toLegacyAdvertising(): Advertising? {
        if (slotName.isNullOrBlank()) {
            return null
        }

        val targets = mutableMapOf<String, Any>()
        // Splits on encoded "&" and "=" (%26, %3D) and keeps only pieces with exactly one "=". For
        // example, "a%3D1%26b" gives {a=1}, and a later duplicate key overwrites an earlier one.
        custParams?.split("%26")?.forEach { target ->
            target.split("%3D").takeIf { it.size == 2 }?.let { parts ->
                targets.put(parts[0], parts[1])
            }
        }

        // No Advertising is built without at least one target, even when the slot name is set.
        if (targets.isNotEmpty()) {
            val ads = Advertising()
            ads.adUnitPath = slotName
            ads.targeting = targets

            return ads
        }

        return null
    }
}
