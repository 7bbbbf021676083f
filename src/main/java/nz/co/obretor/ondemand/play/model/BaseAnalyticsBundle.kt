/*
 * Base for Gson-read analytics bundles, carrying the type field, with static lookups callable from
 * Java. findBundleByType matches type; findBundleByEvent checks only AnalyticsEventBundle entries
 * and matches event. A null list counts as empty, so both return null.
 */
package nz.co.obretor.ondemand.play.model


import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.AnalyticsEventBundle
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class BaseAnalyticsBundle : AnalyticsBundle, Serializable {
    companion object {
        @JvmStatic
        fun findBundleByType(bundleType: String, bundles: List<AnalyticsBundle>?): AnalyticsBundle? {
            return (bundles ?: listOf()).find { bundleType == it.type }
        }

        @JvmStatic
        fun findBundleByEvent(event: String, bundles: List<AnalyticsBundle>?): AnalyticsBundle? {
            return (bundles
                    ?: listOf()).find { it is AnalyticsEventBundle && event == it.event }
        }
    }

    @SerializedName("type")
    override var type = ""

}
