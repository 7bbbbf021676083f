/*
 * Holds the server time as a string and parses it into a Date on request.
 */
package nz.co.obretor.ondemand.legacy.model

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.BaseModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ServerTime : BaseModel {

    @SerializedName("datetime")
    private var dateTime: String? = null

    @Throws(ParseException::class)
    fun getDate(): Date {
        return parseDate(dateTime);
    }

    @Throws(ParseException::class)
    private fun parseDate(dateString: String?): Date {
        if (dateString != null) {
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.ENGLISH).parse(dateString)
        }

        return Date()
    }
}
