package com.npaw.core.sessions

/**
 * Interface for listening to events before and after request sending.
 */
interface OnSendRequestListener {
    /**
     * Called before a request is sent, with its service name and parameters.
     */
    fun willSendRequest(serviceName: String, params: Map<String, String>)

    fun didSendRequest(serviceName: String, params: Map<String, String>, wasSendSuccessfully: Boolean)
}
