package nz.co.obretor.ondemand.support.util

import nz.co.obretor.ondemand.OnDemandApp

object ChannelUtil {
    /**
     * The drawable of a channel's logo, "ic_channel_logo_<channel>" (other characters than letters
     * and digits as "_"); 0 when the app has none.
     */
    @JvmStatic
    fun getChannelLogo(channel: String): Int {
        val app = OnDemandApp.instance
        val name = "ic_channel_logo_" + channel.lowercase().replace(Regex("[^a-z0-9]"), "_")
        return app.resources.getIdentifier(name, "drawable", app.packageName)
    }

    /** The channel's logo drawable to show while its logo loads; -1 when the app has none. */
    @JvmStatic
    fun placeholderFor(channel: String): Int = getChannelLogo(channel).takeIf { it != 0 } ?: -1
}
