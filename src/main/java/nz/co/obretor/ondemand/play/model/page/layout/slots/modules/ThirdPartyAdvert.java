/*
 * Module wrapping one Advertising object, read by Gson from the advertising field, returned as-is
 * and null when the field is absent.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.Advertising;

public final class ThirdPartyAdvert extends Module {
    @SerializedName("advertising")
    private Advertising advertising;

    public ThirdPartyAdvert() {
    }

    public Advertising getAdvertising() {
        return advertising;
    }
}
