/*
 * Holds the schedule windows that VideoData scans for watch deadlines and upcoming start times.
 */
package nz.co.obretor.ondemand.play.model.graphql

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class VideoSchedule : Serializable {
    @SerializedName("windows")
    var windows: List<ScheduleWindow> = emptyList()
}
