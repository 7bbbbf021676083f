package standin.cast

import android.content.Context
import android.content.IntentFilter
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteDiscoveryRequest
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.ApplicationMetadata
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.common.Feature
import com.google.android.gms.common.internal.GetServiceRequest
import com.google.android.gms.common.internal.IGmsCallbacks
import com.google.android.gms.common.internal.IGmsServiceBroker
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import com.google.android.gms.cast.internal.zzaj as ICastDeviceControllerListener
import com.google.android.gms.common.internal.zzk as ConnectionInfo

/**
 * Stand-in for a cast device on the local network and for the part of Play services that talks to
 * it (no device and no Play services here). [routeProvider] makes the device show up as a
 * MediaRouter route of the categories the app asks for, as Play services' cast route provider
 * would; [serviceBroker] is what Play services' cast device controller service returns to the
 * cast library's client (AppRun binds it for the service's intent). Behind it, a default media
 * receiver: launching the app's receiver starts a session, and the media channel's LOAD, PLAY,
 * PAUSE, SEEK, STOP, QUEUE_UPDATE and GET_STATUS requests change and report what it plays, with
 * the position moving while it plays. Everything runs on the main looper, as a device's answers
 * would arrive.
 */
class StandInCastDevice(context: Context, val name: String = "Living Room TV") {

    private val main = Handler(Looper.getMainLooper())
    private var listener: ICastDeviceControllerListener? = null

    /** The receiver's session while the app's receiver runs. */
    var sessionId: String? = null
        private set

    /** The media loaded (MediaInfo JSON), its state ("IDLE", "PLAYING", "PAUSED") and position. */
    var media: JSONObject? = null
        private set
    var playerState = "IDLE"
        private set
    private var positionSeconds = 0.0

    /** The ids of the media's tracks shown now (captions), as the sender set them. */
    var activeTrackIds = JSONArray()
        private set
    private var playingSince = 0L
    private var mediaSessionId = 0

    /** Where the media plays now, in seconds. */
    val currentTime: Double
        get() = positionSeconds + if (playerState == "PLAYING") (SystemClock.uptimeMillis() - playingSince) / 1000.0 else 0.0

    val device: CastDevice = CastDevice::class.java.declaredConstructors.first { it.parameterCount == 19 }.let {
        it.isAccessible = true
        it.newInstance("standin-" + name.hashCode(), "", name, "Stand-in receiver", "1", 8009, null,
            CastDevice.CAPABILITY_VIDEO_OUT or CastDevice.CAPABILITY_AUDIO_OUT, -1, name, null, 0, null, null, null,
            false, null, null, null) as CastDevice
    }

    val routeProvider: MediaRouteProvider = object : MediaRouteProvider(context) {
        override fun onDiscoveryRequestChanged(request: MediaRouteDiscoveryRequest?) {
            val categories = request?.selector?.controlCategories.orEmpty().filter { it.startsWith(CAST_CATEGORY) }
            val extras = Bundle().also { device.putInBundle(it) }
            val route = MediaRouteDescriptor.Builder(device.deviceId, name)
                .setDescription("Chromecast")
                .setExtras(extras)
                .addControlFilters((categories + MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).map {
                    IntentFilter().apply { addCategory(it) }
                })
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setConnectionState(MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED)
                .setEnabled(true)
                .build()
            descriptor = MediaRouteProviderDescriptor.Builder().addRoute(route).build()
        }
    }

    /** The device controller of Play services' cast service: the cast library's calls arrive here. */
    private val controller = object : Binder() {
        init {
            // Only the descriptor: the cast library talks to it through its own proxy.
            attachInterface(null, CONTROLLER)
        }

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code == INTERFACE_TRANSACTION) return super.onTransact(code, data, reply, flags)
            data.enforceInterface(CONTROLLER)
            when (code) {
                REGISTER_LISTENER -> {
                    val binder = data.readStrongBinder()
                    listener = binder.queryLocalInterface(LISTENER) as ICastDeviceControllerListener
                }
                CONNECT -> answer { it.zzi(0) }
                DISCONNECT -> main.post { listener = null }
                LAUNCH_APPLICATION -> {
                    val appId = data.readString() ?: ""
                    main.post { launch(appId) }
                }
                STOP_APPLICATION -> main.post { stop() }
                SEND_MESSAGE -> {
                    val namespace = data.readString() ?: ""
                    val message = data.readString() ?: ""
                    val requestId = data.readLong()
                    answer { it.zzl(namespace, requestId) }
                    if (namespace == MEDIA_NAMESPACE) main.post { onMediaMessage(JSONObject(message)) }
                }
            }
            return true
        }
    }

    /** Play services' service broker for the device controller service. */
    val serviceBroker: IBinder = object : IGmsServiceBroker.Stub() {
        override fun getService(callbacks: IGmsCallbacks, request: GetServiceRequest?) {
            if (request?.extraArgs?.containsKey(EXTRA_CAST_DEVICE) != true) {
                // Only the device controller is served; the cast library's other service is not.
                callbacks.onPostInitComplete(API_UNAVAILABLE, Binder(), Bundle())
                return
            }
            val info = ConnectionInfo()
            ConnectionInfo::class.java.getDeclaredField("zza").apply { isAccessible = true }.set(info, Bundle())
            ConnectionInfo::class.java.getDeclaredField("zzb").apply { isAccessible = true }
                .set(info, arrayOf(Feature("cxless_client_minimal", 1L)))
            callbacks.zzc(0, controller, info)
        }
    }

    private fun answer(call: (ICastDeviceControllerListener) -> Unit) = main.post { listener?.let(call) }

    private fun launch(appId: String) {
        val id = sessionId ?: UUID.randomUUID().toString().also { sessionId = it }
        val metadata = ApplicationMetadata::class.java.declaredConstructors.first { it.parameterCount == 11 }.let {
            it.isAccessible = true
            it.newInstance(appId, "Stand-in receiver", null, listOf(MEDIA_NAMESPACE), null, null, null, null, null, null, 0)
                as ApplicationMetadata
        }
        listener?.zzb(metadata, "Ready to cast", id, true)
    }

    private fun stop() {
        sessionId = null
        media = null
        playerState = "IDLE"
        listener?.zzd(0)
    }

    private fun onMediaMessage(message: JSONObject) {
        val requestId = message.optLong("requestId")
        when (message.optString("type")) {
            "LOAD" -> {
                media = message.getJSONObject("media")
                mediaSessionId++
                positionSeconds = message.optDouble("currentTime", 0.0).takeUnless { it.isNaN() } ?: 0.0
                setState(if (message.optBoolean("autoplay", true)) "PLAYING" else "PAUSED")
            }
            "PLAY" -> if (media != null) setState("PLAYING")
            "PAUSE" -> if (media != null) setState("PAUSED")
            "SEEK" -> if (media != null) {
                positionSeconds = message.optDouble("currentTime", currentTime)
                playingSince = SystemClock.uptimeMillis()
            }
            "EDIT_TRACKS_INFO" -> if (media != null) activeTrackIds = message.optJSONArray("activeTrackIds") ?: activeTrackIds
            "STOP", "QUEUE_UPDATE" -> {
                // The default receiver holds one item, so skipping to the next one ends it.
                media = null
                setState("IDLE")
            }
        }
        sendStatus(requestId)
    }

    private fun setState(state: String) {
        positionSeconds = currentTime
        playingSince = SystemClock.uptimeMillis()
        playerState = state
    }

    private fun sendStatus(requestId: Long) {
        val statuses = JSONArray()
        media?.let {
            statuses.put(JSONObject()
                .put("mediaSessionId", mediaSessionId)
                .put("playbackRate", 1)
                .put("playerState", playerState)
                .put("currentTime", currentTime)
                .put("supportedMediaCommands", 15)
                .put("volume", JSONObject().put("level", 1.0).put("muted", false))
                .put("activeTrackIds", activeTrackIds)
                .put("media", it))
        }
        val message = JSONObject().put("type", "MEDIA_STATUS").put("requestId", requestId).put("status", statuses)
        listener?.zzp(MEDIA_NAMESPACE, message.toString())
    }

    companion object {
        const val SERVICE_ACTION = "com.google.android.gms.cast.service.BIND_CAST_DEVICE_CONTROLLER_SERVICE"
        const val MEDIA_NAMESPACE = "urn:x-cast:com.google.cast.media"
        private const val CAST_CATEGORY = "com.google.android.gms.cast.CATEGORY_CAST"
        private const val EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE"
        private const val CONTROLLER = "com.google.android.gms.cast.internal.ICastDeviceController"
        private const val LISTENER = "com.google.android.gms.cast.internal.ICastDeviceControllerListener"
        private const val API_UNAVAILABLE = 16

        // ICastDeviceController's transactions, as the cast library's proxy numbers them.
        private const val DISCONNECT = 1
        private const val STOP_APPLICATION = 5
        private const val SEND_MESSAGE = 9
        private const val LAUNCH_APPLICATION = 13
        private const val CONNECT = 17
        private const val REGISTER_LISTENER = 18
    }
}
