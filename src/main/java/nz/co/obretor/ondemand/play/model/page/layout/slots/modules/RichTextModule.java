/*
 * Module carrying only plain text, filled by Gson from the plainText field and null when that
 * field is missing.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

public final class RichTextModule extends Module {
    @SerializedName("plainText")
    private String plainText;

    public RichTextModule() {
    }

    public String getPlainText() {
        return plainText;
    }
}
