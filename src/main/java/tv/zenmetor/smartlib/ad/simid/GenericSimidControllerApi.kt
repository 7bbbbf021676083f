/*
 * Base class for players that exchange SIMID messages with the generic adapter. A player reports
 * each message it receives or posts through onMessageReceived and onMessageSent. These calls
 * forward to the adapter handler that GenericSimidControllerAdapter sets on attach and clears on
 * detach. While no handler is set, each call logs an implementation error and the message is
 * dropped.
 */
package tv.zenmetor.smartlib.ad.simid

import tv.zenmetor.smartlib.engine.manager.LoggerManager

// Abstract class users will extend to implement the interface
abstract class GenericSimidControllerApi: IGenericSimidControllerApi {
    private var adapterHandler: SimidControllerAdapterHandler? = null

    fun onMessageReceived(message: String) {
        adapterHandler?.onMessageReceived(message)
            ?: LoggerManager.getInstance().printErrorLogs("BpkGenericSimidControllerApi", "Implementation error: session.attachSimidController(...) should be called prior to onMessageReceived. This event is called when a PostMessage is received.")
    }

    // Method called when posting a message
    fun onMessageSent(message: String) {
        adapterHandler?.onMessageSent(message)
            ?: LoggerManager.getInstance().printErrorLogs("BpkGenericSimidControllerApi", "Implementation error: session.attachSimidController(...) should be called prior to onMessageSent. This event is called when a PostMessage is sent.")
    }

    // Method to set the adapter handler
    fun setSimidControllerAdapterHandler(simidControllerAdapterHandler: SimidControllerAdapterHandler?) {
        // Passing null detaches, after which both message methods fall back to the error log.
        this.adapterHandler = simidControllerAdapterHandler
    }

    companion object {
    }
}
