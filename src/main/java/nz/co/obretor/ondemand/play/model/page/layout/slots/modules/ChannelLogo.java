/*
 * Gson-mapped pair of channel logo images, one per background shade, with plain accessors and no
 * checks.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.BaseModel;
import nz.co.obretor.ondemand.common.model.embedded.Image;

public final class ChannelLogo
    implements BaseModel {

    /**
     * The JSON key "darkOnLightLogoImage" fills the field named Dark, and "lightOnDarkLogoImage"
     * fills the one named Light.
     */
    @SerializedName("darkOnLightLogoImage")
    private Image channelLogoDark;

    @SerializedName("lightOnDarkLogoImage")
    private Image channelLogoLight;

    public Image getChannelLogoLight() {
        return channelLogoLight;
    }

    public void setChannelLogoLight(Image channelLogoLight) {
        this.channelLogoLight = channelLogoLight;
    }

    public Image getChannelLogoDark() {
        return channelLogoDark;
    }

    public void setChannelLogoDark(Image channelLogoDark) {
        this.channelLogoDark = channelLogoDark;
    }

}
