/*
 * Gson model of an analytics bundle of type "youbora-config", holding an account code, a video
 * title and string properties.
 */
package nz.co.obretor.ondemand.play.model


import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.AnalyticsEventBundle
import com.google.gson.annotations.SerializedName

import java.util.HashMap

class YouboraAnalyticsConfig() : BaseAnalyticsBundle() {

    companion object {

        /**
         * As a JvmField var, this is a mutable static field for Java callers.
         */
        @JvmField
        var TYPE = "youbora-config"
    }

    @SerializedName("accountCode")
    var accountCode: String? = null

    @SerializedName("videoTitle")
    var videoTitle: String? = null

    @SerializedName("properties")
    var properties: HashMap<String, String>? = null
}
