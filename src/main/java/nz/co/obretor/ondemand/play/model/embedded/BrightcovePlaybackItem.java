/*
 * Extends EmbeddedItem with one payload held as an untyped Gson JsonObject, so picking apart its
 * inner structure is left to whoever reads the item.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class BrightcovePlaybackItem extends EmbeddedItem implements Serializable {
    @SerializedName(value = "payload")
    private JsonObject payload;

    public final JsonObject getPayload() {
        return payload;
    }

    public final void setPayload(JsonObject payload) {
        this.payload = payload;
    }

}
