/*
 * Google Analytics bundle adding a name, numbered custom dimensions and an event string, which
 * findBundleByEvent matches; event defaults to empty.
 */
package nz.co.obretor.ondemand.play.model


import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.AnalyticsEventBundle
import com.google.gson.annotations.SerializedName

class GoogleAnalyticsBundle : BaseAnalyticsBundle(), AnalyticsEventBundle {
    @SerializedName("name")
    var name: String? = null
    @SerializedName("dimensions")
    var dimensions: Map<Int, String>? = null
    @SerializedName("event")
    override var event = ""
}
