/*
 * A Gson-mapped, Serializable holder of four account strings, each with a plain getter and setter.
 * Profile keeps it as its userDetails, and Profile.email() reads the email through it, giving null
 * while no details are set.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The account holder's details within a {@link Profile}.
 */
public class UserDetails implements Serializable {

    /**
     * Each SerializedName is the JSON key, so a Java field can be renamed freely, but changing a
     * key stops existing JSON from filling that field.
     */
    @SerializedName("userHash")
    private String userHash;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("email")
    private String email;

    @SerializedName("status")
    private String status;

    public String getUserHash() {
        return userHash;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
