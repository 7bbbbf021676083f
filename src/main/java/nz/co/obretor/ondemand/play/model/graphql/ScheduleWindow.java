/*
 * Gives a time window as from and to dates plus a state string, all read by Gson.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public final class ScheduleWindow implements Serializable {

    /**
     * Gson turns the JSON values into Date using the date handling set up on the Gson instance
     * that parses them, and a missing key leaves null. The getters hand out the same mutable Date
     * objects the class holds.
     */
    @SerializedName(value = "from")
    private Date timeFrom;
    @SerializedName(value = "to")
    private Date timeTo;
    @SerializedName(value = "state")
    private String state;

    public final Date getTimeFrom() {
        return timeFrom;
    }

    public final void setTimeFrom(Date timeFrom) {
        this.timeFrom = timeFrom;
    }

    public final Date getTimeTo() {
        return timeTo;
    }

    public final void setTimeTo(Date timeTo) {
        this.timeTo = timeTo;
    }

    public final String getState() {
        return state;
    }

    public final void setState(String state) {
        this.state = state;
    }
}
