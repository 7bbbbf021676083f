/*
 * Adapter chosen for players that implement IGenericSimidControllerApi or extend
 * GenericSimidControllerApi. On attach it binds the JavaScript adapter through the base class and
 * keeps the player. When the player extends the abstract class, it also registers itself there, so
 * the player's onMessageReceived and onMessageSent calls reach the base-class forwarding. Detach
 * undoes both links.
 */
package tv.zenmetor.smartlib.ad.simid

import com.hippo.quickjs.android.JSObject

class GenericSimidControllerAdapter: SimidControllerAdapterHandler() {
    private var genericControllerApi : GenericSimidControllerApi? = null
    private var controllerApi : IGenericSimidControllerApi? = null

    override fun attachSimidController(adapter: JSObject, player: Any, origin: String?) : Boolean {
        if (checkSimidController(player)) {
            super.attachSimidController(adapter, player, origin)
            // The cast cannot fail here, because GenericSimidControllerApi implements the
            // interface and checkSimidController accepted the player.
            controllerApi = player as IGenericSimidControllerApi
            if (player is GenericSimidControllerApi) {
                genericControllerApi = player
                genericControllerApi?.setSimidControllerAdapterHandler(this)
            }
            return true
        } else {
            return false
        }
    }

    override fun checkSimidController(player: Any) : Boolean {
        return (player is IGenericSimidControllerApi) || (player is GenericSimidControllerApi)
    }

    override fun detachSimidController() {
        // Clearing the back-reference makes later player messages log an implementation error
        // instead of being forwarded.
        genericControllerApi?.setSimidControllerAdapterHandler(null)
        genericControllerApi = null
        controllerApi = null
        super.detachSimidController()
    }

    override val name: String
        get() = controllerApi?.getSimidControllerName() ?: "Generic"

    companion object {
    }
}
