/*
 * Holds an age bracket filled by Gson or by applyString, where "75+" maps to lower bound 75 with
 * upper bound 0, and "18 to 24" maps to 18 and 24.
 */
package nz.co.obretor.ondemand.play.model.support

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import nz.co.obretor.ondemand.common.model.BaseModel

class AgeRange : Serializable, BaseModel {

    @SerializedName("lowerBound")
    var lowerBound = 0
    @SerializedName("upperBound")
    var upperBound = 0

    fun applyString(range: String) {
        if (range == "75+") {
            lowerBound = 75
            upperBound = 0
        } else {
            val parts = range.split(" to ")
            // Other shapes change nothing, and non-numeric halves throw NumberFormatException.
            if (parts.size == 2) {
                lowerBound = parts[0].toInt()
                upperBound = parts[1].toInt()
            }
        }
    }
}
