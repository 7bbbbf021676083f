/*
 * Nielsen bundle carrying video metadata as string pairs; TYPE exposes the "nielsen" type string
 * to Java as a static field.
 */
package nz.co.obretor.ondemand.play.model


import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.AnalyticsEventBundle
import com.google.gson.annotations.SerializedName

class NielsenAnalyticsBundle : BaseAnalyticsBundle() {
    @SerializedName("videoMetadata")
    var videoMetadata: Map<String, String>? = null

    companion object {
        @JvmField
        var TYPE = "nielsen"
    }
}
