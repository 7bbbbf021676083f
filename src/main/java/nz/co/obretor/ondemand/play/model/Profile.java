package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in account as the session file keeps it: anonymous until a login gives its details.
 */
public class Profile implements Serializable {

    @SerializedName("anonymous")
    private boolean anonymous = true;

    @SerializedName("consumerId")
    private String consumerId;

    @SerializedName("userDetails")
    private UserDetails userDetails;

    public boolean getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    /**
     * The account's email, or null while no details are known.
     */
    public String email() {
        return userDetails == null ? null : userDetails.getEmail();
    }
}
