package nz.co.obretor.ondemand.support.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.AppGlobals

/**
 * Follows the HDMI output through the system's HDMI audio plug broadcast: keeps the state in
 * [OnDemandApp.hdmiBroadcastConnected], marks a restore pending when the output goes away, and tells
 * the callback of each change.
 */
class HdmiListener(private val callback: HdmiCallback) : BroadcastReceiver() {

    interface HdmiCallback {
        fun onHdmiChanged(hdmi: Boolean)
    }

    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG))
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val connected = intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 1
        val app = OnDemandApp.instance
        if (app.hdmiBroadcastConnected == connected) return
        AppGlobals.hdmiRestorePending = !connected
        app.hdmiBroadcastConnected = connected
        callback.onHdmiChanged(connected)
    }
}
