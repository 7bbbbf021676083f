// Stand-in for the vstb7 SDK's Zenmetor (Broadpeak SmartLib) player builder (the SDK runtime is not here): a
// content player whose ads are stitched in by the CDN session, with the session's custom and ad parameters.
package zenmetor

import ads.AdBreakPlayer
import android.content.Context
import com.ixletor.vstb7.platform.model.ConsumptionType
import player.PlayerBuilder

class ZenmetorPlayer internal constructor(builder: ZenmetorPlayerBuilder, context: Context, val consumptionType: ConsumptionType) :
    AdBreakPlayer(builder.build(context)) {
    val adConfig = builder.adConfig
    val pipSession = builder.pipSession
    val customParams = builder.customParams
    val adParams = builder.adParams
}

class ZenmetorPlayerBuilder : PlayerBuilder() {
    var adConfig: Any? = null; private set
    var pipSession = false; private set
    var customParams: Map<String, String> = emptyMap(); private set
    var adParams: Map<String, String> = emptyMap(); private set
    fun setAdConfig(config: Any) = apply { adConfig = config }
    fun setPipSession(pip: Boolean) = apply { pipSession = pip }
    fun setCustomParams(params: Map<String, String>) = apply { customParams = params }
    fun setAdParams(params: Map<String, String>) = apply { adParams = params }

    fun build(context: Context, consumptionType: ConsumptionType) = ZenmetorPlayer(this, context, consumptionType)
}
