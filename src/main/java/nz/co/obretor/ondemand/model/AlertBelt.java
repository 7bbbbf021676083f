package nz.co.obretor.ondemand.model;

import com.google.gson.annotations.SerializedName;

/**
 * Represents an alert belt.
 */
public final class AlertBelt {
    @SerializedName("alertId")
    public String alertId;

    /**
     * The JSON key is "contents", not "message".
     */
    @SerializedName("contents")
    public String message;

    /**
     * Creates a new instance.
     */
    public AlertBelt() {
    }

    /**
     * @return The type of belt this is.
     */
    public BeltType getBeltType() {
        // Always ALERT, whatever the content.
        return BeltType.ALERT;
    }

    public String getMessage() {
        return message;
    }
}
