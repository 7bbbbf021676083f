package app.model

import com.google.gson.annotations.SerializedName

/**
 * This class is a mapper to get the "duration" property.
 */
class Duration(duration: String) {

    /**
     * Gson maps this field to and from the JSON key "duration".
     */
    @SerializedName("duration")
    private var duration: String = duration
}
