/*
 * Gson-mapped server timestamp that may arrive under either "datetime" or "dateTime". getDate
 * picks one string and parseDate turns it into a Date, falling back to the current time when
 * neither key was present.
 */
package nz.co.obretor.ondemand.play.service;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nz.co.obretor.ondemand.common.model.BaseModel;

public final class ServerTime
    implements BaseModel {

    @SerializedName("datetime")
    private String isoDateTime;

    @SerializedName("dateTime")
    private String dateTime;

    public Date getDate()
        throws ParseException {
        // "datetime" wins when both keys are present.
        return parseDate(isoDateTime != null ? isoDateTime : dateTime);
    }

    private Date parseDate(String dateString)
        throws ParseException {
        if (dateString != null) {
            // A new formatter on each call means no formatter state is shared between calls.
            SimpleDateFormat serverDateFormatting = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.ENGLISH);
            Date parsedDate = serverDateFormatting.parse(dateString);
            return parsedDate == null ? new Date() : parsedDate;
        }
        // Both keys were absent, so the local current time is returned instead of throwing.
        return new Date();
    }
}
