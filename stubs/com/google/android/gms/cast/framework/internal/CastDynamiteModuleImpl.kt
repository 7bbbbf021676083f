/*
 * Runs the cast framework's module inside the app's own process. Its factory methods build the
 * cast context, session manager, sessions and cast sessions, which share the companion's session
 * map and current session manager. Where Play services' own module would supply a reconnection
 * service and bitmap fetch tasks, these factories return null instead.
 */
package com.google.android.gms.cast.framework.internal

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.ApplicationMetadata
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.cast.framework.zzae as IAppVisibilityListener
import com.google.android.gms.cast.framework.zzag as ICastConnectionController
import com.google.android.gms.cast.framework.zzaj as ICastContext
import com.google.android.gms.cast.framework.zzam as ICastSession
import com.google.android.gms.cast.framework.zzao as ICastStateListener
import com.google.android.gms.cast.framework.zzaq as IDiscoveryManager
import com.google.android.gms.cast.framework.zzat as IReconnectionService
import com.google.android.gms.cast.framework.zzaw as ISession
import com.google.android.gms.cast.framework.zzay as ISessionManager
import com.google.android.gms.cast.framework.zzba as ISessionManagerListener
import com.google.android.gms.cast.framework.zzbc as ISessionProvider
import com.google.android.gms.cast.framework.zzbe as ISessionProxy
import com.google.android.gms.cast.framework.media.internal.zzh as IFetchBitmapTask
import com.google.android.gms.cast.framework.media.internal.zzj as IFetchBitmapTaskProgressPublisher
import com.google.android.gms.internal.cast.zzak as ICastDynamiteModule
import com.google.android.gms.internal.cast.zzam as IMediaRouter
import com.google.android.gms.internal.cast.zzao as IMediaRouterCallback

/**
 * Stand-in for the cast framework's module that Play services loads into the app (the
 * "com.google.android.gms.cast.framework.dynamite" module, named by the ModuleDescriptor beside
 * it): the remote half of CastContext, SessionManager, Session and CastSession, which the real
 * framework classes of play-services-cast-framework call. It follows the routes of the app's
 * MediaRouter (through the framework's own MediaRouter proxy) for the cast state, starts a
 * session through the app's SessionProvider when a cast route is selected, and reports the
 * session's life to the app's listeners. The device itself is reached by CastSession through
 * Play services' device controller (see standin.cast.StandInCastDevice).
 */
class CastDynamiteModuleImpl : Binder(), ICastDynamiteModule {

    init {
        attachInterface(this, "com.google.android.gms.cast.framework.internal.ICastDynamiteModule")
    }

    override fun asBinder(): IBinder = this

    override fun zze(): Int = MODULE_VERSION

    override fun zzf(context: IObjectWrapper, options: CastOptions, router: IMediaRouter, providers: Map<*, *>): ICastContext =
        CastContextImpl(options, router, providers)

    override fun zzg(options: CastOptions, session: IObjectWrapper, controller: ICastConnectionController): ICastSession =
        CastSessionImpl(options, sessions.getValue(ObjectWrapper.unwrap(session) as Session), controller)

    /**
     * Returns null, where Play services' own module creates a reconnection service at this point.
     */
    override fun zzh(service: IObjectWrapper, sessionManager: IObjectWrapper, discoveryManager: IObjectWrapper): IReconnectionService? = null

    override fun zzi(category: String, sessionId: String?, proxy: ISessionProxy): ISession =
        SessionImpl(category, sessionId, proxy).also { sessions[ObjectWrapper.unwrap(proxy.zzc()) as Session] = it }

    /**
     * Returns null, as does the next factory, where Play services' own module returns a task that
     * fetches the bitmap.
     */
    override fun zzj(task: IObjectWrapper, publisher: IFetchBitmapTaskProgressPublisher, width: Int, height: Int,
        scale: Boolean, maxBytes: Long, a: Int, b: Int, c: Int): IFetchBitmapTask? = null

    override fun zzk(context: IObjectWrapper, task: IObjectWrapper, publisher: IFetchBitmapTaskProgressPublisher, width: Int,
        height: Int, scale: Boolean, maxBytes: Long, a: Int, b: Int, c: Int): IFetchBitmapTask? = null

    private companion object {
        const val MODULE_VERSION = 250_000_000
        val sessions = HashMap<Session, SessionImpl>()
        var sessionManager: SessionManagerImpl? = null

        /** What Play services answers for "no current session": a wrapper of null. */
        val NO_SESSION = ObjectWrapper::class.java.getMethod("wrap", Any::class.java).invoke(null, null) as IObjectWrapper
    }

    private abstract class Remote : Binder(), android.os.IInterface {
        override fun asBinder(): IBinder = this
    }

    private class CastContextImpl(options: CastOptions, router: IMediaRouter, providers: Map<*, *>) : Remote(), ICastContext {
        private val manager = SessionManagerImpl(router, options.receiverApplicationId, providers)
        private val discovery = object : Remote(), IDiscoveryManager {
            override fun zze(): IObjectWrapper = ObjectWrapper.wrap(this)
        }
        private val visibilityListeners = ArrayList<IAppVisibilityListener>()

        init {
            sessionManager = manager
        }

        override fun zze(): Bundle = manager.selector.asBundle()
        override fun zzf(): IDiscoveryManager = discovery
        override fun zzg(): ISessionManager = manager
        override fun zzh(listener: IAppVisibilityListener) {
            visibilityListeners += listener
        }

        override fun zzi(appId: String, providers: Map<*, *>) = manager.setReceiver(appId, providers)
    }

    /**
     * Cast state from the routes that the merged selector finds; a selected cast route starts a
     * session of its category's provider.
     */
    private class SessionManagerImpl(val router: IMediaRouter, appId: String, var providers: Map<*, *>) :
        Remote(), ISessionManager {
        var selector: MediaRouteSelector = selectorFor(appId)
        var current: SessionImpl? = null
        private val castStateListeners = ArrayList<ICastStateListener>()
        val sessionListeners = ArrayList<ISessionManagerListener>()
        private var castState = CastState.NO_DEVICES_AVAILABLE

        private val routerCallback = object : Remote(), IMediaRouterCallback {
            override fun zze(): Int = 0
            override fun zzf(routeId: String, extras: Bundle?) = updateCastState()
            override fun zzg(routeId: String, extras: Bundle?) = updateCastState()
            override fun zzh(oldRouteId: String, routeId: String, extras: Bundle?) {}
            override fun zzi(oldRouteId: String, routeId: String, extras: Bundle?, reason: Int) {}
            override fun zzj(routeId: String, extras: Bundle?) = updateCastState()
            override fun zzk(routeId: String, extras: Bundle?) = onRouteSelected(extras)
            override fun zzl(oldRouteId: String, routeId: String, extras: Bundle?) = onRouteSelected(extras)
            override fun zzm(routeId: String, extras: Bundle?, reason: Int) = onRouteUnselected(reason)
        }

        init {
            listen()
        }

        private fun listen() {
            router.zze(selector.asBundle(), routerCallback)
            router.zzd(selector.asBundle(), MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
            updateCastState()
        }

        fun setReceiver(appId: String, providers: Map<*, *>) {
            router.zzg(selector.asBundle())
            this.providers = providers
            selector = selectorFor(appId)
            listen()
        }

        fun updateCastState() {
            val state = when {
                current?.connected == true -> CastState.CONNECTED
                current != null -> CastState.CONNECTING
                router.zzm(selector.asBundle(), MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE) -> CastState.NOT_CONNECTED
                else -> CastState.NO_DEVICES_AVAILABLE
            }
            if (state != castState) {
                castState = state
                castStateListeners.toList().forEach { it.zzc(state) }
            }
        }

        private fun onRouteSelected(extras: Bundle?) {
            if (current != null || CastDevice.getFromBundle(extras) == null) return
            val provider = providers[selector.controlCategories.first()] as? IBinder ?: return
            val wrapped = (provider.queryLocalInterface("com.google.android.gms.cast.framework.ISessionProvider")
                as ISessionProvider).zzb(null) ?: return
            val session = sessions[ObjectWrapper.unwrap(wrapped) as Session] ?: return
            current = session
            updateCastState()
            each { it.zzj(wrapped) }
            session.proxy.zzf(extras)
            session.proxy.zzh(extras)
        }

        private fun onRouteUnselected(reason: Int) {
            current?.proxy?.zzd(reason == MediaRouter.UNSELECT_REASON_STOPPED)
        }

        fun each(call: (ISessionManagerListener) -> Unit) = sessionListeners.toList().forEach(call)

        /** The session has ended or failed to start: the route goes back to the phone. */
        fun clear(session: SessionImpl) {
            if (current !== session) return
            current = null
            sessions.values.remove(session)
            if (!router.zzl()) router.zzh()
            updateCastState()
        }

        override fun zze(): Int = castState
        override fun zzf(): IObjectWrapper = current?.proxy?.zzc() ?: NO_SESSION
        override fun zzg(): IObjectWrapper = ObjectWrapper.wrap(this)
        override fun zzh(listener: ICastStateListener) {
            castStateListeners += listener
        }

        override fun zzi(listener: ISessionManagerListener?) {
            if (listener != null) sessionListeners += listener
        }

        override fun zzj(stopCasting: Boolean, removeFromRoute: Boolean) {
            val session = current ?: return
            each { it.zzd(session.proxy.zzc()) }
            session.proxy.zzd(stopCasting)
        }

        override fun zzk(listener: ICastStateListener) {
            castStateListeners.removeAll { it.asBinder() == listener.asBinder() }
        }

        override fun zzl(listener: ISessionManagerListener) {
            sessionListeners.removeAll { it.zzb() == listener.zzb() || it.asBinder() == listener.asBinder() }
        }

        override fun zzm(bundle: Bundle) {}

        private fun selectorFor(appId: String) =
            MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(appId)).build()
    }

    /** One session's state; the app's Session reports its start and end through it. */
    private class SessionImpl(val category: String, var sessionId: String?, val proxy: ISessionProxy) : Remote(), ISession {
        var connected = false
        private var ended = false
        private val manager get() = sessionManager!!
        private val wrapped get() = proxy.zzc()

        override fun zze(): Int = MODULE_VERSION
        override fun zzf(): Int = 0
        override fun zzg(): IObjectWrapper = wrapped
        override fun zzh(): String = category
        override fun zzi(): String? = sessionId
        override fun zzj(error: Int) {
            manager.each { it.zze(wrapped, error) }
            manager.clear(this)
        }

        override fun zzk(error: Int) {
            ended = true
            manager.each { it.zzh(wrapped, error) }
            manager.clear(this)
        }

        override fun zzl(error: Int) {
            if (ended) return
            ended = true
            connected = false
            manager.each { it.zzc(wrapped, error) }
            manager.clear(this)
        }

        override fun zzm(wasSuspended: Boolean) {
            connected = true
            manager.each { it.zzf(wrapped, wasSuspended) }
            manager.updateCastState()
        }

        override fun zzn(sessionId: String) {
            this.sessionId = sessionId
            connected = true
            manager.updateCastState()
            manager.each { it.zzi(wrapped, sessionId) }
        }

        override fun zzo(reason: Int) {
            connected = false
            manager.each { it.zzk(wrapped, reason) }
        }

        override fun zzp(): Boolean = connected
        override fun zzq(): Boolean = !connected && !ended
        override fun zzr(): Boolean = ended
        override fun zzs(): Boolean = false
        override fun zzt(): Boolean = false
        override fun zzu(): Boolean = false
    }

    /**
     * A cast session's link to the device: once Play services has connected to the device, the
     * app's receiver is launched on it, and the session counts as started when it runs.
     */
    private class CastSessionImpl(val options: CastOptions, val session: SessionImpl, val controller: ICastConnectionController) :
        Remote(), ICastSession {
        override fun zze(stopCasting: Boolean, reason: Int) {
            session.sessionId?.takeIf { stopCasting }?.let { controller.zze(it) }
            controller.zzb(reason)
        }

        override fun zzf(metadata: ApplicationMetadata, statusText: String?, sessionId: String, wasLaunched: Boolean) =
            session.zzn(sessionId)

        override fun zzg(error: Int) {
            controller.zzb(error)
            session.zzk(error)
        }

        override fun zzh(connectionHint: Bundle?) = controller.zzd(options.receiverApplicationId, options.launchOptions)

        override fun zzi(result: ConnectionResult) = session.zzk(result.errorCode)

        override fun zzj(cause: Int) = session.zzo(cause)
    }
}
