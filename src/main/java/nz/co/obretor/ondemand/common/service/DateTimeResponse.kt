/*
 * Gson model for a server time reply: the JSON "data" property is read into serverTime, which
 * stays null when absent.
 */
package nz.co.obretor.ondemand.common.service


import nz.co.obretor.ondemand.play.service.ServerTime
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.common.model.BaseModel

class DateTimeResponse : BaseModel, Serializable {
    @SerializedName("data")
    val serverTime: ServerTime? = null
}
