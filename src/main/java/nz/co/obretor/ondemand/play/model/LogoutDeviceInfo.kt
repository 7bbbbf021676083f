package nz.co.obretor.ondemand.play.model

import com.google.gson.annotations.SerializedName

/**
 * The object for logout device information
 */
class LogoutDeviceInfo(@field:SerializedName("deviceToken")
                       var deviceToken: String)
