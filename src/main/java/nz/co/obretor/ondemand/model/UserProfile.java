/*
 * Carries the user profile that Gson fills from an API response: names, email, grace-period and
 * verification flags, ad keys and optional demographic fields.
 */
package nz.co.obretor.ondemand.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * API response containing data about the user profile.
 */
public final class UserProfile implements Serializable {

    @SerializedName("gracePeriodMessage")
    public final String gracePeriodMessage;
    @SerializedName("email")
    public final String email;
    @SerializedName("lastName")
    public final String lastName;
    @SerializedName("firstName")
    public final String firstName;
    @SerializedName("gracePeriod")
    public final boolean gracePeriod;
    @SerializedName("verified")
    public final boolean verified;
    @SerializedName("adKeys")
    public Map<String, String> adKeys;
    /**
     * Defaults to the empty string, so a response without this key leaves it non-null.
     */
    @SerializedName("userHashValue")
    public String userHashValue = "";
    @SerializedName("introSeen")
    public boolean introSeen;

    @SerializedName("ageRange")
    public String ageRange;

    @SerializedName("gender")
    public String gender;

    /**
     * Boxed, so it stays null when the response omits the key, unlike the primitive flags.
     */
    @SerializedName("signUpNewsLetter")
    public Boolean signUpNewsLetter;

    /**
     * Creates a new instance.
     */
    public UserProfile() {
        // Assigned here rather than inline so the values are not compile-time constants
        gracePeriodMessage = "";
        email = "";
        lastName = "";
        firstName = "";
        // Gson sets these final fields by reflection when the response has their keys, and
        // otherwise these defaults remain.
        gracePeriod = false;
        verified = false;
    }

}
