package com.welveza.core4.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import com.welveza.core4.extensions.getConnectivityManager
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

/**
 * A class to effectively monitor the global device's network connectivity and whether it's online or not
 *
 * Must call register() on startup to keep this uptodate
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
object NetworkConnectivityState {

    // Listeners notified whenever the connectivity changes, always accessed while synchronized on this object
    private var onConnectivityChangedListeners = arrayListOf<(isConnected: Boolean) -> Unit>()
    /**
     * Set after the first callback's listeners have run, or at register() when no network is
     * active, since then no callback comes. Until then, isConnected() waits and
     * addListener() does not report a state.
     */
    private var haveReceivedCallback = false // Have received whether we are connected or not
    private var isRegistered = false // Whether register() has been called
    /**
     * Networks reported available and not yet lost. Being a set, a repeated onAvailable for the
     * same network counts once, so connected means non-empty.
     */
    private var activeNetworks = hashSetOf<Network>()

    private val networkCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {

            // Listeners run on the callback thread while holding this object's lock. Calls back
            // into this object from a listener are allowed because the lock is reentrant.
            private fun notifyConnectivityChange(isConnected: Boolean) = synchronized(this@NetworkConnectivityState) {
                // Notify listeners
                for (onConnectivityChangedListener in onConnectivityChangedListeners.toList()) {
                    onConnectivityChangedListener.invoke(isConnected)
                }
                haveReceivedCallback = true
            }

            override fun onAvailable(network: Network) = synchronized(this@NetworkConnectivityState) {
                // State is read before the add so that only the change from zero networks to one
                // notifies. Going from 1 to 2 networks stays silent.
                val hadActiveNetwork = isConnectedSync()
                activeNetworks.add(network)

                // If this event is the first or we went from no network to one
                if (!haveReceivedCallback || !hadActiveNetwork) {
                    notifyConnectivityChange(true)
                }
            }

            override fun onLost(network: Network) = synchronized(this@NetworkConnectivityState) {
                // State is read before the removal so that only losing the last network notifies.
                // The very first callback always notifies, even if it is a loss.
                val hadActiveNetwork = isConnectedSync()
                activeNetworks.remove(network)

                // If initial or last remaining network has been lost
                if (!haveReceivedCallback || (hadActiveNetwork && !isConnectedSync())) {
                    notifyConnectivityChange(false)
                }
            }
        }

    /**
     * Require used to check that the network state has been registered
     */
    @Synchronized
    private fun enforceRegistered() {
        // Throws IllegalStateException for every public query and listener call made before
        // register().
        check(isRegistered) {
            "Please add NetworkConnectivityState.register() to your Application.onCreate()"
        }
    }

    /**
     * Registers a listener to observe the global connectivity state
     */
    @Synchronized
    fun addListener(listener: (isConnected: Boolean) -> Unit) {
        enforceRegistered()
        onConnectivityChangedListeners.add(listener)
        // A late listener gets the current state at once. Before the first callback it waits for
        // that notification instead.
        if (haveReceivedCallback) {
            listener.invoke(this.isConnectedSync())
        }
    }

    /**
     * Returns a [Callable] for the connection state, which awaits the very first connection state callback
     * if none has been received yet
     */
    fun isConnected(): Callable<Boolean> = synchronized(this) {
        // The branch is chosen when the Callable is created, not when it is called. Call the
        // Callable off the main thread, because it may block.
        enforceRegistered()
        if (haveReceivedCallback) {
            Callable { isConnectedSync() }
        } else {
            Callable {
                var isConnected = false
                val latch = CountDownLatch(1)
                val listener = { connected: Boolean ->
                    isConnected = connected
                    latch.countDown()
                }
                // If a callback arrived after the Callable was created, addListener invokes the
                // listener immediately. The latch is then already at zero and await() returns at
                // once.
                addListener(listener)
                // Waits with no timeout until the first connectivity callback. The latch also
                // makes the write to isConnected visible to this thread.
                latch.await()
                removeListener(listener)
                isConnected
            }
        }
    }

    /**
     * @return true if there is at least one active network
     */
    fun isConnectedSync() = synchronized(this) {
        enforceRegistered()
        activeNetworks.isNotEmpty()
    }

    /**
     * Registers this class with the default options assigned
     *
     * @return [NetworkConnectivityState] for chaining
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    @SuppressLint("MissingPermission")
    @Synchronized
    fun register(context: Context): NetworkConnectivityState {
        // Repeated calls are no-ops. Only the first context's ConnectivityManager is used.
        if (!isRegistered) {
            context.getConnectivityManager().registerNetworkCallback(
                NetworkRequest.Builder()
                    .build(),
                networkCallback
            )
            isRegistered = true
            // With no active network no callback is delivered, so the disconnected state is known now
            if (context.getConnectivityManager().activeNetworkInfo == null) {
                haveReceivedCallback = true
            }
        }
        return this
    }

    /**
     * Unregisters a listener from the NetworkConnectivityState
     */
    @Synchronized
    fun removeListener(listener: (isConnected: Boolean) -> Unit) {
        // Lambdas are matched by equality, so pass the same instance that was added. Unknown
        // listeners are ignored.
        enforceRegistered()
        onConnectivityChangedListeners.remove(listener)
    }
}
