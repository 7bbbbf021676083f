/*
 * Serializable request body saying whether onboarding is required and when it occurred. By default
 * the time is the moment of construction, formatted by IsoDateFormatter.
 */
package nz.co.obretor.ondemand.play.model.support

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date
import nz.co.obretor.ondemand.common.model.BaseModel
import nz.co.obretor.ondemand.play.service.util.IsoDateFormatter

class OnBoardingInProgressBody(onboardingRequired: Boolean = false,
                               onboardingOccurred: String = IsoDateFormatter.format(Date())
                               ) : Serializable, BaseModel {


    /**
     * Gson reads fields reflectively, so these private fields are still written under their
     * SerializedName keys.
     */
    @SerializedName("onboardingRequired")
    private val onboardingRequired: Boolean = onboardingRequired

    @SerializedName("onboardingOccurred")
    private val onboardingOccurred: String = onboardingOccurred
}
