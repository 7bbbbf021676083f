/*
 * Gson model holding one HTML body string from the JSON field body; getBody returns null if that
 * field is missing.
 */
package nz.co.obretor.ondemand.play.model.support;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.BaseModel;

public final class HtmlBody implements BaseModel {
    @SerializedName("body")
    private String body;

    public HtmlBody() {
    }

    public String getBody() {
        return body;
    }
}
