/*
 * Config read from JSON, mapping "androidAppId" to appId.
 */
package nz.co.obretor.ondemand.play.model

import com.google.gson.annotations.SerializedName

class NielsenDcrConfig(@field:SerializedName("androidAppId")
                       val appId: String)
